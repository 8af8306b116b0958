/*
 * Shows the details of one TV airing as a RecyclerView list, filled from a single loader that is
 * registered under ID 1. The loader's URI is built from the current program and station IDs, and
 * showDetails or onResume points it at a new URI. When a load finishes, createListViewContent
 * turns the AiringDetail into bindable rows. On wide layouts those rows are split over two
 * adapters; otherwise they go into one. The participant and other-run sections start collapsed and
 * can be expanded in place or replaced by the full section, which mListFilter records. Lifecycle
 * callbacks register and unregister the watch-item observer, the licence listener, the page
 * tracker and the loader's progress listener in pairs.
 */
package de.welsabex.onair.phonegap.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Task;

import com.welredor.android.EventProperties;
import com.welredor.android.PageTracker;
import com.welredor.android.Welredor;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.activities.AiringDetailsActivity;
import de.welsabex.onair.phonegap.activities.OnAirActivity;
import de.welsabex.onair.phonegap.adapters.SectionDividerAdapter;
import de.welsabex.onair.phonegap.ads.AdConfigurator;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;
import de.welsabex.onair.phonegap.analytics.BaseAppAnalytics;
import de.welsabex.onair.phonegap.daos.Airing;
import de.welsabex.onair.phonegap.daos.AiringDetail;
import de.welsabex.onair.phonegap.daos.AiringDetailsLoader;
import de.welsabex.onair.phonegap.daos.ImageRequest;
import de.welsabex.onair.phonegap.daos.LoaderFactory;
import de.welsabex.onair.phonegap.daos.Person;
import de.welsabex.onair.phonegap.daos.ProgressBoltTaskLoader;
import de.welsabex.onair.phonegap.daos.Station;
import de.welsabex.onair.phonegap.helpers.TextFormatHelper;
import de.welsabex.onair.phonegap.helpers.Tools;
import de.welsabex.onair.phonegap.iab.LicenceManager;
import de.welsabex.onair.phonegap.organizer.IWatchItemObserver;
import de.welsabex.onair.phonegap.organizer.ModificationResult;
import de.welsabex.onair.phonegap.organizer.RememberType;
import de.welsabex.onair.phonegap.organizer.WatchItemManager;
import de.welsabex.onair.phonegap.viewholders.AiringDetailItemFactory;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;
import de.welsabex.tollo.ui.recyclerView.BindableModel;
import de.welsabex.tollo.ui.recyclerView.HorizontalDividerItemDecoration;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.threeten.bp.ZonedDateTime;

/**
 * Hosts must implement OnDetailItemSelectedListener (onAttach enforces it), and any host that uses
 * the loader's progress listener must also implement ProgressBoltTaskLoader.OnLoadingListener,
 * because onCreateLoader and onResume cast to it without a check.
 */
@SuppressWarnings("ConstantConditions")
public class AiringDetailsFragment extends ConnectionAwareFragment implements
		OnBackPressedListener,
		LoaderManager.LoaderCallbacks<Task<AiringDetail>>,
		AiringDetailItemFactory.DetailItemsClickedListener,
		LicenceManager.LicenceChangedListener {

	/**
	 * Callbacks from the fragment to its host activity, called only while the fragment is
	 * attached.
	 */
	public interface OnDetailItemSelectedListener {
		void onWebLinkClicked(Uri link);

		void onOtherRunSelected(long stationId, long programId, String name);

		void onImageClicked(List<String> images);

		/**
		 * Returns true when the host has shown the header itself; createListViewContent then
		 * leaves the header out of the list.
		 */
		boolean setDetailBackdrop(DefaultBindableModel.AiringHeaderBindableModel airingHeaderModel);
	}

	/**
	 * Optional host callback that receives a one-line share text built from title, start time and
	 * station.
	 */
	public interface OnSetShareContentListener {
		void onSetShareContent(String text, String mediaUri);
	}

	private static final String TAG = "AiringDetailsFragment";
	private static final boolean DEBUG = false;

	/**
	 * Number of participants shown inline before a "more" row appears.
	 */
	private static final int MINIMIZED_PARTICIPANT_ITEM_COUNT = 3;
	/**
	 * If there are fewer participants than this, the "more" row expands them in place. If there
	 * are this many or more, the list switches to the participants-only view.
	 */
	private static final int MAXIMIZED_PARTICIPANT_ITEM_COUNT = 10;

	/**
	 * Number of future other runs shown inline before a "more" row appears.
	 */
	private static final int MINIMIZED_OTHERRUN_ITEM_COUNT = 3;
	/**
	 * Threshold for other runs: below it they expand in place; at or above it the list is replaced
	 * by all runs.
	 */
	private static final int MAXIMIZED_OTHERRUN_ITEM_COUNT = 10;

	/**
	 * None means the normal combined list; OtherRuns and Participants mean the list currently
	 * holds only that full section, which onBackPressed undoes.
	 */
	private enum ListFilterTypes {
		None, OtherRuns, Participants
	}

	private OnDetailItemSelectedListener mItemSelectedListener = null;
	private OnSetShareContentListener mSetShareContentListener = null;

	/**
	 * Main list adapter. In single-pane mode it holds overview and detail rows together; in
	 * dual-pane mode it holds only the detail rows.
	 */
	private SectionDividerAdapter mAiringDetailsAdapter;
	/**
	 * Adapter for the second pane; it stays null unless the layout shows the dual-pane frame.
	 */
	private SectionDividerAdapter mAiringOverviewAdapter;

	/**
	 * Full participant list kept for onMoreParticipantsClicked; rebuilt each time
	 * createListViewContent runs and the details carry participants.
	 */
	private List<BindableModel> mAllParticipants;
	/**
	 * Full list of future other runs, sorted by start; used by onMoreOtherRunsClicked.
	 */
	private List<BindableModel> mAllOtherRuns;

	private long mStationId;
	private long mProgramId;
	private String mTitle;
	private AiringDetail mAiringDetails = null;
	/**
	 * Cached reminder state for the current airing, refreshed from WatchItemManager after every
	 * rebuild or toggle.
	 */
	private boolean mIsReminderSet = false;
	private ListFilterTypes mListFilter = ListFilterTypes.None;
	private boolean mIsDualPane = false;
	/**
	 * True once a screen view was reported for the current airing; showDetails clears it so the
	 * next load reports again.
	 */
	private boolean mIsScreenTracked = false;

	@Inject
	LoaderFactory mLoaderFactory;
	@Inject
	TextFormatHelper mTextFormatHelper;

	private PageTracker pageTracker;
	/**
	 * ID of the airing the page tracker was opened for; 0 means no tracker is open.
	 */
	private long lastTrackedDetailId = 0;

	public AiringDetailsFragment() {
		// Required empty public constructor
	}

	/**
	 * Stores the IDs under the "id" and "stationid" keys. The "title" key is what onCreateView
	 * checks before it reads them.
	 */
	public static AiringDetailsFragment createAiringDetailsFragment(long stationId, long programId, String title) {
		AiringDetailsFragment fragment = new AiringDetailsFragment();
		Bundle args = new Bundle();
		args.putLong("id", programId);
		args.putLong("stationid", stationId);
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Injection has to happen before anything uses mLoaderFactory or mTextFormatHelper;
		// onCreateLoader, which initLoader below can trigger, needs the factory.
		OnAirApplication application = (OnAirApplication) getActivity().getApplicationContext();
		application.getApplicationComponent().inject(this);

		View v = inflater.inflate(R.layout.fragment_airingdetails, container, false);

		View dualPaneFrame = v.findViewById(R.id.dualPaneFrame);
		// Only layouts that contain the dual-pane frame can split the content; the host activity
		// type decides which boolean resource controls the split.
		if (dualPaneFrame != null) {
			if (getActivity().getClass().getName().equals(AiringDetailsActivity.class.getName())) {
				dualPaneFrame.setVisibility(getResources().getBoolean(R.bool.detailFragment_has_two_panes_in_detailActivity) ? View.VISIBLE : View.GONE);
			} else {
				dualPaneFrame.setVisibility(getResources().getBoolean(R.bool.detailFragment_has_two_panes) ? View.VISIBLE : View.GONE);
			}
			mIsDualPane = dualPaneFrame.getVisibility() == View.VISIBLE;
			if (mIsDualPane) {
				// Adapters survive view recreation, so the data they already hold is reused
				// instead of rebuilt.
				if (mAiringOverviewAdapter == null) {
					mAiringOverviewAdapter = new SectionDividerAdapter<>(getActivity(), new ArrayList<>(), new AiringDetailItemFactory(AiringDetailsFragment.this));
				}
				RecyclerView recyclerView = v.findViewById(R.id.list_extended);
				recyclerView.setHasFixedSize(true);
				LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
				mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
				recyclerView.setLayoutManager(mLayoutManager);
				recyclerView.addItemDecoration(new HorizontalDividerItemDecoration
						.Builder(getActivity())
						.size(0)
						.colorProvider(mAiringOverviewAdapter)
						.visibilityProvider(mAiringOverviewAdapter)
						.build());
				recyclerView.setAdapter(mAiringOverviewAdapter);
			}
		}

		// Kept across view recreation like the overview adapter; a fresh RecyclerView is attached
		// to it each time.
		if (mAiringDetailsAdapter == null) {
			mAiringDetailsAdapter = new SectionDividerAdapter<>(getActivity(), new ArrayList<>(), new AiringDetailItemFactory(AiringDetailsFragment.this));
		}
		RecyclerView recyclerView = v.findViewById(R.id.list);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.addItemDecoration(new HorizontalDividerItemDecoration
				.Builder(getActivity())
				.size(0)
				.colorProvider(mAiringDetailsAdapter)
				.visibilityProvider(mAiringDetailsAdapter)
				.build());
		recyclerView.setAdapter(mAiringDetailsAdapter);

		// Arguments with a "title" key carry the IDs to load. Arguments with only "programname"
		// reset everything to 0 and an empty title, so the URI asks for ID 0.
		if (getArguments() != null) {
			if (getArguments().containsKey("title")) {
				mStationId = getArguments().getLong("stationid", 0);
				mProgramId = getArguments().getLong("id", 0);
				mTitle = getArguments().getString("title", "");
			} else if (getArguments().containsKey("programname")) {
				mStationId = 0;
				mProgramId = 0;
				mTitle = "";
			}
		}
		// Reconnects to an existing loader 1 if there is one; otherwise onCreateLoader builds one
		// from the IDs set just above.
		getLoaderManager().initLoader(1, null, this);

		return v;
	}

	@Override
	public void onDestroyView() {
		endPageTracker();
		super.onDestroyView();
	}

	/**
	 * A program ID of 0 or less empties both lists and drops the cached details without loading. A
	 * positive ID updates the fields and re-points the existing loader.
	 */
	public void showDetails(long stationId, long programId, String title) {
		if (programId <= 0) {
			mListFilter = ListFilterTypes.None;
			mAiringDetails = null;
			if (mAiringOverviewAdapter != null) {
				mAiringOverviewAdapter.clear();
			}
			mAiringDetailsAdapter.clear();
		} else {
			// Counts as a user action only when a real program is selected.
			OnAirApplication.incUserActions();

			mTitle = title;
			mStationId = stationId;
			mProgramId = programId;

			// Reset so that the next completed load reports a screen view for the new airing.
			mIsScreenTracked = false;
			// Resetting before setting the URI lets the loader treat the new URI as a change, even
			// if it matches the previous one.
			if (getActivity() != null && getLoaderManager().getLoader(1) != null) {
				((AiringDetailsLoader) (Loader) getLoaderManager().getLoader(1)).resetUri();
				((AiringDetailsLoader) (Loader) getLoaderManager().getLoader(1)).setUri(getContentUri());
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Mirrors onResume: each registration made there is undone here so the fragment gets no
		// callbacks while paused.
		WatchItemManager.getObservable().unregisterObserver(watchItemObserver);
		LicenceManager adManager = OnAirApplication.getLicenceManager();
		if (adManager != null) {
			adManager.removeLicenceStateChangedListener(this);
		}
		if (pageTracker != null) {
			pageTracker.pause();
		}
		// The double cast goes through the raw Loader type, because the loader manager returns
		// Loader<Task<AiringDetail>>.
		AiringDetailsLoader loader = (AiringDetailsLoader) (Loader) getLoaderManager().getLoader(1);
		if (loader != null) {
			// Detaching the listener stops progress reports to the activity while the fragment is
			// paused; onResume attaches it again.
			loader.setLoadingListener(null);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returns true only when no filter is active. Otherwise it rebuilds the full list, which
		// sets the filter back to None, and returns false.
		if (mListFilter == ListFilterTypes.None) {
			return true;
		} else {
			createListViewContent();
			return false;
		}
	}

	@Override
	public void onWebLinkClicked(Uri link) {
		if (mItemSelectedListener != null) {
			mItemSelectedListener.onWebLinkClicked(link);
		}
	}

	@Override
	public void onImageClicked(DefaultBindableModel.AiringHeaderBindableModel airingHeaderModel) {
		if (mItemSelectedListener != null) {
			// Image clicks with a null or empty image list are ignored.
			if (airingHeaderModel.getImages() != null && !airingHeaderModel.getImages().isEmpty()) {
				mItemSelectedListener.onImageClicked(airingHeaderModel.getImages());
			}
		}
	}

	@Override
	public void onReminderClicked(boolean checked) {
		// The checked argument is not used. The action is a toggle based on whether
		// WatchItemManager already holds this airing's ID.
		if (mAiringDetails != null && !TextUtils.isEmpty(mAiringDetails.title()) && getContext() != null) {
			RememberType rtype;
			// An airing that is already stored is removed by passing DontRemember; a new one is
			// added with the user's current remember type.
			if (WatchItemManager.hasItem(mAiringDetails.id())) {
				rtype = RememberType.DontRemember;
			} else {
				rtype = WatchItemManager.getRememberType();
			}

			ModificationResult res = WatchItemManager.setWatchItem(getContext(), mAiringDetails, rtype);
			// Analytics fire only when the watch list really changed, not for other results.
			if (ModificationResult.ADDED == res || ModificationResult.REMOVED == res) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					BaseAppAnalytics tracker = AppAnalytics.instance(activity);
					tracker.trackEventChangedReminder();
				}
			}
			// Reads the state back from the manager instead of trusting the toggle, so the flag
			// matches what was stored.
			mIsReminderSet = WatchItemManager.hasItem(mAiringDetails.id());
		}
	}

	@Override
	public void onAiringClicked(long stationId, long programId, String title) {
		if (mItemSelectedListener != null) {
			mItemSelectedListener.onOtherRunSelected(stationId, programId, title);
		}
	}

	@Override
	public void onMoreOtherRunsClicked(DefaultBindableModel model) {
		int otherRunHeaderPosition;
		// Example: with 7 future runs, rows 1 to 3 plus a "more" row are shown. The click removes
		// the "more" row at its index and inserts runs 4 to 7 there. With 10 or more runs, the
		// whole list is replaced by all runs.
		if (mAllOtherRuns.size() < MAXIMIZED_OTHERRUN_ITEM_COUNT) {
			otherRunHeaderPosition = mAiringDetailsAdapter.getIndex(model);
			// An index of 0 or less means the row was not found, or the list is in an unexpected
			// state, so nothing changes.
			if (otherRunHeaderPosition > 0) {
				// Because this branch runs only when the size is below the maximum, the upper
				// bound is effectively the list size.
				List<BindableModel> allOfRest = mAllOtherRuns.subList(
						MINIMIZED_OTHERRUN_ITEM_COUNT,
						Math.min(mAllOtherRuns.size(), MAXIMIZED_OTHERRUN_ITEM_COUNT));
				mAiringDetailsAdapter.remove(otherRunHeaderPosition);
				mAiringDetailsAdapter.addAll(otherRunHeaderPosition, allOfRest);
			}
		} else {
			// After this the adapter holds only other runs; onBackPressed rebuilds the normal
			// list.
			mAiringDetailsAdapter.setItems(mAllOtherRuns);
			mListFilter = ListFilterTypes.OtherRuns;
		}
	}

	@Override
	public void onMoreParticipantsClicked(DefaultBindableModel model) {
		int participantsHeaderPosition;
		// Same logic as onMoreOtherRunsClicked: fewer than 10 participants expand in place after
		// the first 3, otherwise the list switches to all participants.
		if (mAllParticipants.size() < MAXIMIZED_PARTICIPANT_ITEM_COUNT) {
			participantsHeaderPosition = mAiringDetailsAdapter.getIndex(model);
			if (participantsHeaderPosition > 0) {
				List<BindableModel> allOfRest = mAllParticipants.subList(
						MINIMIZED_PARTICIPANT_ITEM_COUNT,
						Math.min(mAllParticipants.size(), MAXIMIZED_PARTICIPANT_ITEM_COUNT));
				mAiringDetailsAdapter.remove(participantsHeaderPosition);
				mAiringDetailsAdapter.addAll(participantsHeaderPosition, allOfRest);
			}
		} else {
			mAiringDetailsAdapter.setItems(mAllParticipants);
			mListFilter = ListFilterTypes.Participants;
		}
	}

	/**
	 * Watch-list changes can change the reminder row, so the whole list is rebuilt. The rebuild is
	 * posted to the UI thread because it touches the adapters.
	 */
	private final IWatchItemObserver watchItemObserver = new IWatchItemObserver() {
		@Override
		public void onWatchItemsChanged() {
			if (isAdded() && getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						createListViewContent();
					}
				});
			}
		}
	};

	@Override
	public void retryLoad() {
		// Forces loader 1 to load again with its current URI, for example after a connection
		// error.
		getLoaderManager().getLoader(1).forceLoad();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host without the required interface fails right away with a message that names the
		// host.
		try {
			mItemSelectedListener = (OnDetailItemSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnDetailItemSelectedListener");
		}
		// The share listener is optional; without it, setShareContent does nothing.
		if (activity instanceof OnSetShareContentListener) {
			mSetShareContentListener = (OnSetShareContentListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mItemSelectedListener = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		WatchItemManager.getObservable().registerObserver(watchItemObserver);

		LicenceManager adManager = OnAirApplication.getLicenceManager();
		if (adManager != null) {
			adManager.addLicenceStateChangedListener(this);
		}

		if (pageTracker != null) {
			pageTracker.resume();
		}

		// This succeeds only if details were already loaded; otherwise onLoadFinished reports the
		// view later.
		mIsScreenTracked = trackScreenView();

		AiringDetailsLoader loader = (AiringDetailsLoader) (Loader) getLoaderManager().getLoader(1);
		if (loader != null) {
			loader.setLoadingListener((ProgressBoltTaskLoader.OnLoadingListener) getActivity());
			// Re-applies the URI from the current IDs so the loader follows any showDetails call
			// made while paused.
			loader.setUri(getContentUri());
		}

		if (getActivity() != null) {
			// If notifications are off they are switched on. Only when they are already on is the
			// exact-alarm permission checked, with a watch-list refresh posted when that check
			// fails.
			if (!WatchItemManager.isNotificationEnabled(getActivity())) {
				WatchItemManager.setNotificationEnabled(getActivity(), true);
			} else {
				if (!WatchItemManager.checkScheduleExactAlarmPermission(getActivity())) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (getActivity() != null) {
								WatchItemManager.refresh(getActivity(), true);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Returns whether a screen view was actually sent: false when there are no details or no
	 * activity, so the caller can try again later.
	 */
	private boolean trackScreenView() {
		if (mAiringDetails != null) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				BaseAppAnalytics tracker = AppAnalytics.instance(activity);
				tracker.trackScreenViewDetails(
						TextUtils.isEmpty(mTitle) ? "" : mTitle,
						mAiringDetails == null || mAiringDetails.genres() == null ? "" : TextUtils.join(",", mAiringDetails.genres()));
				return true;
			}
		}
		return false;
	}

	/**
	 * Expects mAiringDetails to be set. Example: title "A", episode "B" gives "A - B", then the
	 * formatted start time and the station title, separated by spaces.
	 */
	private void setShareContent() {
		if (mSetShareContentListener != null) {
			String text = String.format("%s %s %s",
					TextUtils.isEmpty(mAiringDetails.episode_title()) ?
							mAiringDetails.title() : String.format("%s - %s", mAiringDetails.title(),
							mAiringDetails.episode_title()),
					mTextFormatHelper.formatDateTime(mAiringDetails.start(), true),
					mAiringDetails.station().title());
			mSetShareContentListener.onSetShareContent(text, "");
		}
	}

	/**
	 * Rebuilds every row from mAiringDetails and always clears the filter first. It does nothing
	 * further when no details are loaded.
	 */
	private void createListViewContent() {
		logMe("createListViewContent(), start");

		mListFilter = ListFilterTypes.None;
		if (mAiringDetails != null) {
			mTitle = mAiringDetails.title();
			// Opens a page tracker for this airing, or keeps the open one, before the rows are
			// built.
			startPageTracker();

			// Wikipedia search links use German for German devices and English for all other
			// languages.
			String locale = Locale.getDefault().getLanguage().equals("de") ? "de" : "en";

			mIsReminderSet = WatchItemManager.hasItem(mAiringDetails.id());

			List<BindableModel> allDetailItems = new ArrayList<>();
			List<BindableModel> overviewItems = new ArrayList<>();

			logMe("isDualPane = " + mIsDualPane);
			logMe("canShowAds() = " + AdConfigurator.canShowAds());
			logMe("hasPlacement top = " + AdConfigurator.hasAdPlacement(2, 0));

			// The top ad row is used only in single-pane mode, and only when ads are allowed and
			// the placement exists.
			if (!mIsDualPane && AdConfigurator.canShowAds() && AdConfigurator.hasAdPlacement(2, 0)) {
				DefaultBindableModel.Builder builder = new DefaultBindableModel.Builder(15);
				overviewItems.add(builder.asAdModel(2, 0));

				logMe("add top ad banner");
			} else {
				logMe("no top ad banner");
			}

			DefaultBindableModel.Builder builder = new DefaultBindableModel.Builder(0)
					.title(mAiringDetails.title());

			// With images, the first one is the main picture and the station logo is the
			// alternative; without images, the logo is the main picture.
			if (mAiringDetails.images() != null && !mAiringDetails.images().isEmpty()) {
				builder.imageRequest(ImageRequest.createImageRequest(mAiringDetails.images().get(0)))
						.alternativeImageRequest(ImageRequest.createLogoRequest(mAiringDetails.station().logo()));
			} else {
				builder.imageRequest(ImageRequest.createLogoRequest(mAiringDetails.station().logo()));
			}

			DefaultBindableModel.AiringHeaderBindableModel header = builder.asAiringHeaderModel(
					mAiringDetails.images(),
					mAiringDetails.video(),
					mAiringDetails.genres() == null ? null : TextUtils.join(" , ", mAiringDetails.genres())
			);
			// A host with a backdrop shows the header there; otherwise it is the list's first row.
			if (mItemSelectedListener == null || !mItemSelectedListener.setDetailBackdrop(header)) {
				overviewItems.add(header);
			}
			// Reminder row: station title plus the formatted time range, with the date as the
			// subhead.
			overviewItems.add(new DefaultBindableModel.Builder(1)
					.title(String.format("%s %s",
							mAiringDetails.station().title(),
							mTextFormatHelper.formatTime(mAiringDetails.start(), mAiringDetails.end())))
					.subhead(mTextFormatHelper.formatDate(mAiringDetails.start().toLocalDate(), 1))
					.asReminderModel(mIsReminderSet));

			String episodeNumber = mAiringDetails.episode_number();
			String seasonNumber = mAiringDetails.season();
			String episodeTitle = mAiringDetails.episode_title();
			boolean isMovie = false;

			// movies get no season / episode numbering
			List<String> genres = mAiringDetails.genres();
			if (genres != null && !genres.isEmpty()) {
				// The genre check ignores case, and the first match stops the loop.
				for (String genre : genres) {
					if ("Spielfilm".equalsIgnoreCase(genre)) {
						isMovie = true;
						break;
					}
				}
			}

			// Example: season "2", episode "5", episode title "Pilot" gives "Staffel 2, Folge 5:
			// Pilot". A film gives just "Pilot". Without any of the three, the row is skipped.
			StringBuilder sb = new StringBuilder();
			if (!isMovie) {
				if (!TextUtils.isEmpty(seasonNumber)) {
					sb.append("Staffel ");
					sb.append(seasonNumber);
				}
				if (!TextUtils.isEmpty(episodeNumber)) {
					if (sb.length() > 0) sb.append(", ");
					sb.append("Folge ");
					sb.append(episodeNumber);
				}
			}
			if (!TextUtils.isEmpty(episodeTitle)) {
				if (sb.length() > 0) sb.append(": ");
				sb.append(episodeTitle);
			}
			if (!TextUtils.isEmpty(sb)) {
				overviewItems.add(new DefaultBindableModel.Builder(2)
						.title(sb.toString())
						.asDefaultModel());
			}
			if (!TextUtils.isEmpty(mAiringDetails.description())) {
				overviewItems.add(new DefaultBindableModel.Builder(3)
						.title(mAiringDetails.description())
						.asDefaultModel());
			}

			// Each role group in the participants map is turned into rows, sorted with people who
			// have images first, then appended to the full list in map iteration order.
			if (mAiringDetails.participants() != null) {
				mAllParticipants = new ArrayList<>();
				for (Map.Entry<String, List<Person>> stringListEntry : mAiringDetails.participants().entrySet()) {
					List<Person> personList = stringListEntry.getValue();
					if (personList != null && !personList.isEmpty()) {
						List<DefaultBindableModel> bindableList = new ArrayList<>(personList.size());
						for (Person person : personList) {
							DefaultBindableModel.Builder participantBuilder;
							// People with an image get one builder code plus an image request;
							// people without an image get a different code and no image.
							if (!TextUtils.isEmpty(person.image())) {
								participantBuilder = new DefaultBindableModel.Builder(4)
										.imageRequest(ImageRequest.createImageRequest(person.image(), "type=actor"));
							} else {
								participantBuilder = new DefaultBindableModel.Builder(11);
							}
							participantBuilder
									.title(person.name())
									.subhead(TextUtils.isEmpty(person.role()) ? "" :
											String.format(getString(R.string.title_template_participant_subhead), person.role()));

							// Each participant row links to a Wikipedia search for the name. If
							// URL encoding fails, that person is left out.
							try {
								bindableList.add(participantBuilder
										.asLinkModel(String.format("http://%s.wikipedia.org/wiki?search=%s", locale, Tools.UrlEncode(person.name()))));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						Collections.sort(bindableList, new ImageAvailableComparator());
						mAllParticipants.addAll(bindableList);
					}
				}

				// The section header and the first 3 participants are always shown; the "more" row
				// is added only when more participants exist.
				if (!mAllParticipants.isEmpty()) {
					builder = new DefaultBindableModel.Builder(10).title(getString(R.string.details_sectionActors));
					allDetailItems.add(builder.asDefaultModel());

					allDetailItems.addAll(mAllParticipants.subList(
							0,
							Math.min(MINIMIZED_PARTICIPANT_ITEM_COUNT, mAllParticipants.size()))
					);

					if (mAllParticipants.size() > MINIMIZED_PARTICIPANT_ITEM_COUNT) {
						builder = new DefaultBindableModel.Builder(5).title(getString(R.string.details_moreActors));
						allDetailItems.add(builder.asDefaultModel());
					}
				}
			}

			logMe("hasPlacement mid = " + AdConfigurator.hasAdPlacement(2, 1));
			// Unlike the top ad, the middle ad row appears in both single- and dual-pane layouts.
			if (AdConfigurator.canShowAds() && AdConfigurator.hasAdPlacement(2, 1)) {
				DefaultBindableModel.Builder builder0 = new DefaultBindableModel.Builder(16);
				allDetailItems.add(builder0.asAdModel(2, 1));

				logMe("add mid ad mrec");
			} else {
				logMe("no mid ad mrec");
			}

			if (mAiringDetails.other_showtimes() != null) {
				mAllOtherRuns = new ArrayList<>();
				final ZonedDateTime now = ZonedDateTime.now();

				List<Airing> airings = new ArrayList<>();
				for (int i = 0; i < mAiringDetails.other_showtimes().size(); i++) {
					Airing airing = mAiringDetails.other_showtimes().get(i);
					// Keeps runs that start now or later and drops ones that already started;
					// mAllOtherRuns stays empty if none are left.
					if (!airing.start().isBefore(now)) {
						airings.add(airing);
					}
				}

				// Sorted by ascending start, so the inline 3 are the soonest upcoming runs.
				Collections.sort(airings, new AiringComparator());

				if (!airings.isEmpty()) {
					builder = new DefaultBindableModel.Builder(10).title(getString(R.string.details_sectionOtherRuns));
					allDetailItems.add(builder.asDefaultModel());

					for (int i = 0; i < airings.size(); i++) {
						Airing airing = airings.get(i);
						mAllOtherRuns.add(new DefaultBindableModel.Builder(6)
								.title(mAiringDetails.title())
								.subhead(String.format("%s %s",
										airing.station().title(),
										mTextFormatHelper.formatDateTime(airing.start(), false)))
								.imageRequest(ImageRequest.createLogoRequest(airing.station().logo()))
								.asAiringModel(
										airing.id(),
										airing.start(),
										airing.end(),
										airing.station().id()));
					}

					// Shows at most 3 runs inline; the full list stays in mAllOtherRuns for the
					// "more" handler.
					allDetailItems.addAll(mAllOtherRuns.subList(0, Math.min(MINIMIZED_OTHERRUN_ITEM_COUNT, mAllOtherRuns.size())));

					if (mAllOtherRuns.size() > MINIMIZED_OTHERRUN_ITEM_COUNT) {
						builder = new DefaultBindableModel.Builder(7).title(getString(R.string.details_moreOtherRuns));
						allDetailItems.add(builder.asDefaultModel());
					}
				}
			}

			List<BindableModel> facts = getFacts();
			if (!facts.isEmpty()) {
				builder = new DefaultBindableModel.Builder(10).title(getString(R.string.details_sectionFacts));
				allDetailItems.add(builder.asDefaultModel());
				allDetailItems.addAll(facts);
			}

			// The links section is built when either the title or the streaming link is present;
			// it always ends with a Wikipedia search row.
			if (!TextUtils.isEmpty(mAiringDetails.title()) || !TextUtils.isEmpty(mAiringDetails.WSELink())) {
				builder = new DefaultBindableModel.Builder(10).title(getString(R.string.details_sectionLinks));
				allDetailItems.add(builder.asDefaultModel());

				String encodedUri = null;
				try {
					encodedUri = Tools.UrlEncode(mAiringDetails.title());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// An IMDb search row is added only when the title encoded to a non-empty string.
				if (!TextUtils.isEmpty(encodedUri)) {
					builder = new DefaultBindableModel.Builder(9)
							.title("IMDb");
					allDetailItems.add(builder.asResourceIdModel("http://m.imdb.com/find?q=" + encodedUri, R.drawable.icon_imdb));
				}

				if (!TextUtils.isEmpty(mAiringDetails.WSELink())) {
					// Tracking parameters are added after a "#", so they go into the URL fragment.
					String wseLink = mAiringDetails.WSELink() + "#utm_source=onair&utm_medium=app&utm_campaign=detailspage";
					builder = new DefaultBindableModel.Builder(9)
							.title("WerStreamt.es");
					allDetailItems.add(builder.asResourceIdModel(wseLink, R.drawable.ic_wse));
				}

				builder = new DefaultBindableModel.Builder(9)
						.title("Wikipedia");
				allDetailItems.add(builder.asResourceIdModel(String.format("http://%s.wikipedia.org/wiki?search=%s", locale, encodedUri), R.drawable.icon_wikipedia));
			}

			// Dual pane puts the overview rows in the side list and the detail rows in the main
			// list; single pane joins them, overview rows first.
			if (mIsDualPane) {
				mAiringOverviewAdapter.setItems(overviewItems);
				mAiringDetailsAdapter.setItems(allDetailItems);
			} else {
				overviewItems.addAll(allDetailItems);
				mAiringDetailsAdapter.setItems(overviewItems);
			}
		}
	}

	/**
	 * Fact rows in this order: year, genres, country, like count, episode title, original title,
	 * age rating, Dolby. Each is added only when present, positive or true. One builder is reused
	 * and only its title changes between rows.
	 */
	private List<BindableModel> getFacts() {
		List<BindableModel> res = new ArrayList<>();
		if (mAiringDetails != null) {
			DefaultBindableModel.Builder builder = new DefaultBindableModel.Builder(8);
			if (mAiringDetails.year() > 0) {
				res.add(builder.title(String.valueOf(mAiringDetails.year())).asDefaultModel());
			}
			if (mAiringDetails.genres() != null) {
				res.add(builder.title(TextUtils.join(" , ", mAiringDetails.genres())).asDefaultModel());
			}
			if (!TextUtils.isEmpty(mAiringDetails.country())) {
				res.add(builder.title(mAiringDetails.country()).asDefaultModel());
			}
			if (mAiringDetails.number_of_likes() > 0) {
				res.add(builder.title(String.format(getString(R.string.title_template_numberofrating), mAiringDetails.number_of_likes())).asDefaultModel());
			}
			if (!TextUtils.isEmpty(mAiringDetails.episode_title())) {
				res.add(builder.title(String.format(getString(R.string.title_template_episode), mAiringDetails.episode_title())).asDefaultModel());
			}
			if (!TextUtils.isEmpty(mAiringDetails.original_title())) {
				res.add(builder.title(String.format(getString(R.string.title_template_originaltitle), mAiringDetails.original_title())).asDefaultModel());
			}
			if (!TextUtils.isEmpty(mAiringDetails.age_recommendation())) {
				res.add(builder.title(mAiringDetails.age_recommendation()).asDefaultModel());
			}
			if (mAiringDetails.dolby_surround()) {
				res.add(builder.title(getString(R.string.title_template_dolby)).asDefaultModel());
			}
		}
		return res;
	}

	private Uri getContentUri() {
		// Locale.US makes the IDs use ASCII digits; program 42 on station 7 gives the query
		// "id=42&stationid=7".
		return Uri.parse(String.format(Locale.US, "content://com.onair/details?id=%d&stationid=%d", mProgramId, mStationId));
	}

	@Override
	public Loader<Task<AiringDetail>> onCreateLoader(int id, Bundle args) {
		// Built from the current IDs. The fragment is registered as the loading listener right
		// away, which requires the activity to implement that interface.
		AiringDetailsLoader loader = mLoaderFactory.createDetailsLoader(getActivity(), getContentUri());
		loader.setLoadingListener((ProgressBoltTaskLoader.OnLoadingListener) getActivity());

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Task<AiringDetail>> loader, Task<AiringDetail> event) {
		// Faulted loads go to the connection error handling. Cancelled loads and null results are
		// ignored, as are results that arrive while the fragment is detached.
		if (event.isFaulted()) {
			onConnectionError(event.getError());
		} else {
			if (isAdded() && getActivity() != null) {
				if (!event.isCancelled() && event.getResult() != null) {
					mAiringDetails = event.getResult();
					// Share content is set before the list is built, using the fresh details.
					setShareContent();
					createListViewContent();
					mIsReminderSet = WatchItemManager.hasItem(mAiringDetails.id());
					if (!mIsScreenTracked) {
						mIsScreenTracked = trackScreenView();
					}
					// Example: title "X", genres [A, B], station "S" gives
					// "m_program_title=X;keyword=X;m_genre=A,B;m_station_title=S;pgname=S". Any
					// missing part is skipped.
					StringBuilder sb = new StringBuilder();
					if (!TextUtils.isEmpty(mAiringDetails.title())) {
						sb.append("m_program_title=").append(mAiringDetails.title()).append(";keyword=")
								.append(mAiringDetails.title()).append(";");
					}
					if (mAiringDetails.genres() != null && !mAiringDetails.genres().isEmpty()) {
						sb.append("m_genre=").append(TextUtils.join(",", mAiringDetails.genres())).append(";");
					}
					if (!TextUtils.isEmpty(mAiringDetails.station().title())) {
						sb.append("m_station_title=").append(mAiringDetails.station().title()).append(";pgname=")
								.append(mAiringDetails.station().title()).append(";");
					}
					// Removes the final ";", and leaves an empty string unchanged.
					sb.setLength(sb.length() > 0 ? sb.length() - 1 : sb.length());

					((OnAirActivity) getActivity()).setAdKeywords(sb.toString());
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Task<AiringDetail>> loader) {
	}

	/**
	 * Errors while closing are only printed. The tracker reference and the tracked ID are still
	 * cleared, so the next startPageTracker can open a new one.
	 */
	private void endPageTracker() {
		if (pageTracker != null) {
			try {
				pageTracker.close();
			} catch (Throwable err) {
				err.printStackTrace();
			}
			pageTracker = null;
			lastTrackedDetailId = 0;
		}
	}

	private void startPageTracker() {
		// A tracker that belongs to a different airing, or an unset airing, is closed first; one
		// for the same airing stays open.
		if (this.mAiringDetails == null || (this.lastTrackedDetailId != this.mAiringDetails.id())) {
			endPageTracker();
		}
		AiringDetail details = this.mAiringDetails;
		// A new tracker is opened only when none is open. It also needs a non-empty title and a
		// genre list, but the airing ID is recorded even when those are missing.
		if (details != null && pageTracker == null) {
			this.lastTrackedDetailId = details.id();
			Welredor welredor = OnAirApplication.getWelredorTracker();
			if (welredor != null) {
				Station station = details.station();
				if (!TextUtils.isEmpty(mTitle) && details.genres() != null) {
					pageTracker = welredor.trackPage(
							new EventProperties.Builder()
									.with("onair_title", mTitle)
									.withStrings("onair_category", details.genres())
									.with("onair_tvchannel",
											station == null || TextUtils.isEmpty(station.title()) ? "---" : station.title())
									.build(),
							null, null, null
					);
				}
			}
		}
	}

	/**
	 * The whole list is rebuilt so the ad rows are checked again against AdConfigurator.
	 */
	@Override
	public void onLicenceChanged(LicenceManager.LicenceState newState) {
		createListViewContent();
	}

	/**
	 * Sorts rows that have an image request ahead of rows without one. Collections.sort is stable,
	 * so [none, img1, none, img2] becomes [img1, img2, none, none].
	 */
	private static class ImageAvailableComparator implements Comparator<DefaultBindableModel> {
		@Override
		public int compare(DefaultBindableModel lhs, DefaultBindableModel rhs) {
			int lImage = (lhs.getImageRequest() == null) ? 0 : 1;
			int rImage = (rhs.getImageRequest() == null) ? 0 : 1;
			return rImage - lImage;
		}
	}

	private static class AiringComparator implements Comparator<Airing> {

		@Override
		public int compare(Airing lhs, Airing rhs) {
			// The same instance compares as equal at once; otherwise runs are ordered by ascending
			// start time.
			if (lhs == rhs) {
				return 0;
			} else {
				return lhs.start().compareTo(rhs.start());
			}
		}

	}

	/**
	 * Writes output only when DEBUG is true, which is currently false.
	 */
	private static void logMe(String msg) {
		if (DEBUG)
			Log.i(TAG, msg);
	}

}
