/*
 * Shows a list of airings in one of three modes: running from a start time, one station's
 * schedule, or one genre. A factory method picks the mode by storing a base content URI in the
 * arguments. onCreateView injects dependencies, reads that URI and the optional start time, then
 * starts the loader. getContentUri turns the base URI into the loader URI by appending a start in
 * epoch seconds, and onResume pushes a fresh URI into the loader each time. onLoadFinished fills
 * the list and sends ad keywords to the host activity, which is cast to OnAiringSelectedListener,
 * ProgressBoltTaskLoader.OnLoadingListener and OnAirActivity, and a two-bit view state fires
 * analytics each time the fragment becomes both resumed and visible.
 */
package de.welsabex.onair.phonegap.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.UriMatcher;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Task;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.activities.OnAirActivity;
import de.welsabex.onair.phonegap.activities.StationAiringsActivity;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;
import de.welsabex.onair.phonegap.daos.LoaderFactory;
import de.welsabex.onair.phonegap.daos.OnAirDataLoader;
import de.welsabex.onair.phonegap.daos.ProgressBoltTaskLoader;
import de.welsabex.onair.phonegap.helpers.Tools;
import de.welsabex.onair.phonegap.viewholders.AiringsItemFactory;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;
import de.welsabex.tollo.ui.ItemClickedListener;
import de.welsabex.tollo.ui.recyclerView.BindableModel;
import de.welsabex.tollo.ui.recyclerView.BindableViewHolderAdapter;
import de.welsabex.tollo.ui.recyclerView.FlexibleDividerDecoration;
import de.welsabex.tollo.ui.recyclerView.HorizontalDividerItemDecoration;
import de.welsabex.tollo.ui.recyclerView.ViewHolderFactory;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;

import timber.log.Timber;

public class RunningAiringsFragment extends ConnectionAwareFragment implements LoaderManager.LoaderCallbacks<Task<List<DefaultBindableModel>>> {
    /**
     * Must match the authority in the factory URIs, because UriMatcher compares only authority and
     * path; the query part of a URI plays no role in matching.
     */
    private static String AUTHORITY = "com.onair";
    private static final int ITEMS_RUNNINGAIRINGS = 1;
    private static final int ITEMS_STATIONAIRINGS = 2;
    private static final int ITEMS_GENREAIRINGS = 3;

    /**
     * Maps the base URI's path to a mode: runningairings to 1, stationairings to 2, genre to 3.
     * Any other URI, including an empty one, yields NO_MATCH.
     */
    private static final UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "runningairings", ITEMS_RUNNINGAIRINGS);
        // to get details of station airings (by station id)
        URI_MATCHER.addURI(AUTHORITY, "stationairings", ITEMS_STATIONAIRINGS);
        URI_MATCHER.addURI(AUTHORITY, "genre", ITEMS_GENREAIRINGS);
    }

    /**
     * Found in onCreateView; onLoadFinished attaches the adapter and divider decoration to it.
     */
    RecyclerView recyclerView;

    @Inject
    LoaderFactory mLoaderFactory;

    /**
     * Fixed time of day for the running mode. Null means the current clock time is used instead,
     * and it also selects the now screen view rather than the primetime one in trackScreenView.
     */
    private LocalTime mStart;
    /**
     * Created on the first successful load for a view and reused afterwards; it also supplies
     * divider color and visibility to the decoration.
     */
    private StationDividerAdapter<DefaultBindableModel> mAiringsAdapter;

    /**
     * Station rows open that station's schedule screen with its id and title.
     */
    private final ItemClickedListener<DefaultBindableModel.StationBindableModel> mStationClickedListener =
            new ItemClickedListener<DefaultBindableModel.StationBindableModel>() {
                @Override
                public void onItemClick(DefaultBindableModel.StationBindableModel model) {
                    getActivity().startActivity(StationAiringsActivity.createIntent(model.getStationId(), model.getTitle(), getActivity()));
                }
            };

    /**
     * Host activity, set in onAttach and cleared in onDetach, so airing clicks after detach are
     * dropped.
     */
    private OnAiringSelectedListener mAiringSelectedListener = null;

    private final ItemClickedListener<DefaultBindableModel.AiringBindableModel> mAiringClickedListener =
            new ItemClickedListener<DefaultBindableModel.AiringBindableModel>() {
                @Override
                public void onItemClick(DefaultBindableModel.AiringBindableModel model) {
                    if (mAiringSelectedListener != null && model != null) {
                        mAiringSelectedListener.onAiringSelected(model.getStationId(), model.getId(), model.getTitle());
                    }
                }
            };

    /**
     * Base URI from the arguments; its path selects the mode and its query carries the name, genre
     * or includerunningairings values read elsewhere.
     */
    private Uri mBaseContentUrl;
    /**
     * Bit 0x01 is set while resumed and bit 0x02 while the user visible hint is true; only the
     * combined value 0x03 counts as on screen.
     */
    private int mViewState = 0;

    /**
     * The flag is written into the query, for example
     * ...runningairings?includerunningairings=true. getContentUri later appends start and stations
     * with & because a query already exists.
     */
    public static RunningAiringsFragment createRunningAiringsFragment(LocalTime start, boolean includeRunningAirings) {
        RunningAiringsFragment fragment = new RunningAiringsFragment();
        Bundle args = new Bundle();
        args.putSerializable("start", start);
        args.putString("BaseContentUrl", String.format("content://com.onair/runningairings?includerunningairings=%s", includeRunningAirings));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns a new instance for the channel.
     *
     * @param nChannelID the id of the channel
     */
    public static RunningAiringsFragment createStationAiringsFragment(long nChannelID, String name) {
        RunningAiringsFragment fragment = new RunningAiringsFragment();
        Bundle args = new Bundle();
        // The name is URI-encoded so characters like & or = cannot split the query;
        // getQueryParameter("name") decodes it back for the title and ad keywords.
        args.putString("BaseContentUrl", String.format("content://com.onair/stationairings?station=%d&name=%s", nChannelID, Uri.encode(name)));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns a new instance for the genre
     * @param genre the genre name
     */
    public static RunningAiringsFragment createGenreAiringsFragment(String genre) {
        RunningAiringsFragment fragment = new RunningAiringsFragment();
        Bundle args = new Bundle();
        // When UrlEncode throws, the error is logged and no base URI is stored, so onCreateView
        // reads the empty default instead.
        try {
            args.putString("BaseContentUrl", String.format("content://com.onair/genre?genre=%s", Tools.UrlEncode(genre)));
        } catch (UnsupportedEncodingException e) {
            Timber.e(e);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Injection runs first because initLoader at the end calls onCreateLoader right away, and
     * getContentUri there reads the injected context and user service. The base URI must also be
     * parsed before initLoader for the same reason.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((OnAirApplication) getActivity().getApplicationContext()).getApplicationComponent().inject(this);

        // Inflate the layout for this fragment
        View ret = inflater.inflate(R.layout.fragment_running_airings, container, false);

        recyclerView = (RecyclerView) ret.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);

        if (getArguments() != null) {
            try {
                // A start value that fails the LocalTime cast is printed and ignored, leaving
                // mStart null so the running mode falls back to the current time.
                Serializable starttime = getArguments().getSerializable("start");
                if (starttime != null)
                    mStart = (LocalTime) starttime;
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // A missing argument gives an empty URI that matches no mode.
            mBaseContentUrl = Uri.parse(getArguments().getString("BaseContentUrl", ""));
        }
        // All three modes share loader id 1, and the mode lives only in the URI. initLoader reuses
        // an existing loader with that id instead of building a new one.
        getLoaderManager().initLoader(ITEMS_RUNNINGAIRINGS, null, RunningAiringsFragment.this);

        return ret;
    }

    /**
     * Appends a start in epoch seconds of the system zone to the base URI; Locale.US keeps the
     * numbers in ASCII digits. An unmatched URI gives Uri.parse(""), an empty URI.
     */
    private Uri getContentUri() {
        String retString;
        int match = URI_MATCHER.match(mBaseContentUrl);
        switch (match) {
            case ITEMS_RUNNINGAIRINGS:
                // For selected date D, a null mStart gives D at the current clock time; an mStart
                // of 20:15 gives D at 20:15.
                LocalDateTime uriDate = mStart == null ? mOnAirContext.getSelectedDate().atTime(LocalTime.now()) : mOnAirContext.getSelectedDate().atTime(mStart);
                retString = String.format(Locale.US, "%s&start=%d&stations=%s",
                        mBaseContentUrl.toString(), uriDate.atZone(ZoneId.systemDefault()).toEpochSecond(),
                        mUserManager.getCurrentUser() != null ? mUserManager.getCurrentUser().getStationIds() : "");
                break;
            case ITEMS_STATIONAIRINGS:
                // When the selected day is today, the start is this moment; any other day starts
                // at 05:01 of that day.
                uriDate = mOnAirContext.getSelectedDate().isEqual(LocalDate.now()) ? LocalDateTime.now() : mOnAirContext.getSelectedDate().atTime(5,1);
                retString = String.format(Locale.US, "%s&start=%d",
                        mBaseContentUrl.toString(), uriDate.atZone(ZoneId.systemDefault()).toEpochSecond());
                break;
            case ITEMS_GENREAIRINGS:
                // The Highlights genre starts at 20:15 of the current day whatever day is
                // selected, keeping the current seconds and nanoseconds. Other genres follow the
                // same today or 05:01 rule as the station mode.
                uriDate = "Highlights".equals(mBaseContentUrl.getQueryParameter("genre")) ? LocalDateTime.now().withHour(20).withMinute(15) :
                                mOnAirContext.getSelectedDate().isEqual(LocalDate.now()) ? LocalDateTime.now() :
                                        mOnAirContext.getSelectedDate().atTime(5,1);
                retString = String.format(Locale.US, "%s&start=%d",
                        mBaseContentUrl.toString(), uriDate.atZone(ZoneId.systemDefault()).toEpochSecond());
                break;
            default:
                retString = "";
                break;
        }
        return Uri.parse(retString);
    }

    /**
     * Rethrows a failed cast with a message naming the activity, so a host without
     * OnAiringSelectedListener fails at attach time rather than on the first click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mAiringSelectedListener = (OnAiringSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement OnAiringSelectedListener");
        }
    }

    /**
     * Counts one user action and sends one screen view for the current mode. An unmatched URI
     * sends nothing, and a null context returns early.
     */
    public void trackScreenView() {
        Context context = getContext();
        if (context == null)
            return;
        switch (URI_MATCHER.match(mBaseContentUrl)) {
            case ITEMS_RUNNINGAIRINGS:
                OnAirApplication.incUserActions();
                // Running mode with no fixed start counts as the now screen; with a fixed start it
                // counts as the primetime screen.
                if (mStart == null)
                    AppAnalytics.instance(context).trackScreenViewNow();
                else {
                    AppAnalytics.instance(context).trackScreenViewPrimetime();
                }
                break;
            case ITEMS_STATIONAIRINGS:
                OnAirApplication.incUserActions();
                AppAnalytics.instance(context).trackScreenViewStation();
                break;
            case ITEMS_GENREAIRINGS:
                OnAirApplication.incUserActions();
                AppAnalytics.instance(context).trackScreenViewGenre();
                break;
        }
    }

    /**
     * Sending a new content URI on each resume lets the start follow the clock and any change of
     * selected date or user. The loading listener is set again because onPause cleared it.
     */
    @Override
    public void onResume() {
        super.onResume();

        setViewState(mViewState | 0x01);

        @SuppressWarnings("unchecked") OnAirDataLoader loader = (OnAirDataLoader) (Loader) getLoaderManager().getLoader(ITEMS_RUNNINGAIRINGS);
        if (loader != null) {
            loader.setLoadingListener((ProgressBoltTaskLoader.OnLoadingListener) getActivity());
            loader.setUri(getContentUri());
        }

        // Running mode gets an empty title; station and genre modes show the decoded name or genre
        // query value.
        String title = "";
        switch (URI_MATCHER.match(mBaseContentUrl)) {
            case ITEMS_GENREAIRINGS: {
                title = mBaseContentUrl.getQueryParameter("genre");
                break;
            }
            case ITEMS_STATIONAIRINGS: {
                title = mBaseContentUrl.getQueryParameter("name");
                break;
            }
        }
        ((OnAirActivity) getActivity()).setMasterTitle(title, true);
    }

    /**
     * Clearing bit 0x01 lets a later resume trigger tracking again. Dropping the listener stops
     * the loader from reporting progress to the activity while paused.
     */
    @Override
    public void onPause() {
        setViewState(mViewState & (~0x01));

        @SuppressWarnings("unchecked") OnAirDataLoader loader = (OnAirDataLoader) (Loader) getLoaderManager().getLoader(ITEMS_RUNNINGAIRINGS);
        if (loader != null) {
            loader.setLoadingListener(null);
        }
        super.onPause();
    }

    /**
     * Re-evaluates only the visible bit; setViewState reads getUserVisibleHint rather than taking
     * the hint as an argument.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        setViewState(mViewState);
    }

    /**
     * Example: resume while visible passes 0x01, gains 0x02 to reach 0x03 from 0x00, and tracks
     * once. Hiding gives 0x01 and showing again returns to 0x03 and tracks again, while repeated
     * calls already at 0x03 do nothing.
     */
    private void setViewState(int value) {
        if (getUserVisibleHint())
            value |= 0x02;
        else
            value &= ~0x02;
        if (value == 0x03 && mViewState != 0x03) {
            // we are resumed and visible...
            trackScreenView();
        }
        mViewState = value;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAiringSelectedListener = null;
    }

    /**
     * Relies on the loader started in onCreateView; forceLoad reruns it with whatever URI it
     * currently holds.
     */
    @Override
    public void retryLoad() {
        getLoaderManager().getLoader(ITEMS_RUNNINGAIRINGS).forceLoad();
    }

    /**
     * Reached through initLoader in onCreateView; the URI computed here is replaced on each
     * onResume.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Loader<Task<List<DefaultBindableModel>>> onCreateLoader(int i, Bundle bundle) {
        OnAirDataLoader loader = mLoaderFactory.createDataLoader(getActivity(), getContentUri());
        loader.setLoadingListener((ProgressBoltTaskLoader.OnLoadingListener) getActivity());
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Task<List<DefaultBindableModel>>> listLoader, Task<List<DefaultBindableModel>> listTask) {
        // in case of loading error
        if (listTask.isFaulted()) {
            // Faulted loads go to the inherited connection-error handling and leave the shown list
            // unchanged, as do cancelled or empty-payload tasks below.
            onConnectionError(listTask.getError());
        } else {
            // in case it was canceled, we have nothing
            if (listTask.isCancelled()) {
                return;
            }
            // we have a payload
            if (listTask.getResult() == null) {
                return;
            }

            // The adapter and divider decoration are created once per view. Later loads only swap the
            // items, so the decoration is never added twice.
            if (mAiringsAdapter == null || recyclerView.getAdapter() == null) {
                mAiringsAdapter = new StationDividerAdapter<>(getActivity(), listTask.getResult(), new AiringsItemFactory(mAiringClickedListener, mStationClickedListener));
                recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).size(0)
                        .colorProvider(mAiringsAdapter).visibilityProvider(mAiringsAdapter).build());
                recyclerView.setAdapter(mAiringsAdapter);
            } else {
                mAiringsAdapter.setItems(listTask.getResult());
            }
            validateSetupNeeded();

            // Builds ad keywords from the decoded query values. For example, name=Sport with no
            // genre gives m_station_title=Sport; with both present, the two pairs are joined by
            // ';'.
            StringBuilder keywords = new StringBuilder();
            if (mBaseContentUrl != null) {
                if (mBaseContentUrl.getQueryParameter("name") != null) {
                    keywords
                            .append("m_station_title=")
                            .append(mBaseContentUrl.getQueryParameter("name"))
                            .append(";");
                }
                if (mBaseContentUrl.getQueryParameter("genre") != null) {
                    keywords
                            .append("m_genre=")
                            .append(mBaseContentUrl.getQueryParameter("genre"))
                            .append(";");
                }
                // Drops the trailing ';' left by the last pair; an empty builder keeps length 0.
                keywords.setLength(keywords.length() > 0 ? keywords.length() - 1 : keywords.length());
            }
            ((OnAirActivity) getActivity()).setAdKeywords(keywords.toString());
        }
    }

    /**
     * Nothing is released here; the adapter keeps its last items.
     */
    @Override
    public void onLoaderReset(Loader<Task<List<DefaultBindableModel>>> listLoader) {

    }

    /**
     * The adapter doubles as the divider decoration's color and visibility source, so dividers
     * follow each row's view type.
     */
    private static class StationDividerAdapter<T extends BindableModel> extends BindableViewHolderAdapter<T> implements FlexibleDividerDecoration.VisibilityProvider, FlexibleDividerDecoration.ColorProvider {

        public StationDividerAdapter(Context context, List<T> items, ViewHolderFactory viewHolderFactory) {
            super(context, items, viewHolderFactory);
        }

        @Override
        public boolean isDividerVisible(int i, RecyclerView recyclerView) {
            T dto = getItem(i);
            // Only rows with view type 14 get a divider below them.
            return dto.getViewType() == 14;
        }

        @Override
        public int dividerColor(int i, RecyclerView recyclerView) {
            // Every visible divider uses the same light gray.
            return Color.LTGRAY;
        }
    }
}
