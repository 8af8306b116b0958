/*
 * Shows the main menu buttons and up to seven highlight slots, filled with airings starting at
 * 20:15 on the selected day. onCreateView injects the fields, binds the buttons and starts loader
 * 1, whose query URI comes from getContentUri. Results arrive in onLoadFinished and are spread one
 * airing per slot. onResume and onPause attach and detach the activity as loading listener and the
 * fragment as licence listener in matching pairs. The hosting activity must implement
 * OnItemSelectedListener, OnAiringSelectedListener and ProgressBoltTaskLoader.OnLoadingListener.
 */
package de.welsabex.onair.phonegap.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import bolts.Task;

import de.welsabex.onair.phonegap.AppConfig;
import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;
import de.welsabex.onair.phonegap.controls.HighlightItem;
import de.welsabex.onair.phonegap.daos.LoaderFactory;
import de.welsabex.onair.phonegap.daos.OnAirDataLoader;
import de.welsabex.onair.phonegap.daos.ProgressBoltTaskLoader;
import de.welsabex.onair.phonegap.iab.LicenceManager;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.threeten.bp.ZoneId;

public class MainFragment
    extends ConnectionAwareFragment
    implements LoaderManager.LoaderCallbacks<Task<List<DefaultBindableModel>>>,
        LicenceManager.LicenceChangedListener {

  /**
   * Upper bound on airings per highlight slot; with 1, slot i shows only airing i.
   */
  private static final int MAX_SLIDE_HIGHLIGHTS = 1;

  private List<DefaultBindableModel> mLoadedAirings = new ArrayList<>();

  private OnItemSelectedListener mItemSelectedListener = null;
  private OnAiringSelectedListener mAiringSelectedListener = null;
  /**
   * Seven highlight slot ids in display order; index 1 also serves as the ad slot picked in
   * onCreateView.
   */
  private int[] mItemlayoutIds =
      new int[] {
        R.id.highlight1,
        R.id.highlight2,
        R.id.highlight3,
        R.id.highlight4,
        R.id.highlight5,
        R.id.highlight6,
        R.id.highlight7
      };

  private HighlightItem adHighlightItem;

  @Inject LoaderFactory mLoaderFactory;
  @Inject LicenceManager mLicenceManager;
  @Inject AppConfig mAppConfig;

  /** A callback interface that all activities containing this fragment must implement. */
  public interface OnItemSelectedListener {
    /** Called when the user selects an airing now item */
    public void onAiringsNowSelected();

    /** Called when the user selects an airing from a given day item */
    public void onAirings2015Selected();

    /** Called when the user selects the stations grid item */
    public void onGridSelected();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // Both casts must succeed; a host that lacks either interface fails here at attach time,
      // with one message naming both.
      mItemSelectedListener = (OnItemSelectedListener) activity;
      mAiringSelectedListener = (OnAiringSelectedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(
          activity.toString()
              + " must implement OnItemSelectedListener and OnAiringSelectedListener");
    }
  }

  @Override
  public void onPause() {
    // Casts through the raw Loader type because getLoader is generic; the result is null when no
    // loader with id 1 exists yet.
    OnAirDataLoader dataLoader = (OnAirDataLoader) (Loader) getLoaderManager().getLoader(1);
    if (null != dataLoader) {
      // Drops the activity reference so that a paused host gets no loading callbacks; onResume
      // sets it again.
      dataLoader.setLoadingListener(null);
    }
    mLicenceManager.removeLicenceStateChangedListener(this);
    super.onPause();
  }

  @Override
  public void onStop() {
    // Null when onCreateView never ran; the ad listener is set to null after the ad is destroyed.
    if (adHighlightItem != null) {
      adHighlightItem.getAdContainer().destroyAd();
      adHighlightItem.getAdContainer().setAdListener(null);
    }
    super.onStop();
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // Cleared so that click handlers firing after detach find null and do nothing.
    mItemSelectedListener = null;
    mAiringSelectedListener = null;
  }

  public MainFragment() {}

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inject the fields of this fragment.
    ((OnAirApplication) getActivity().getApplicationContext())
        .getApplicationComponent()
        .inject(this);
    View v = inflater.inflate(R.layout.fragment_main, container, false);
    // Slot index 1 (R.id.highlight2) is the one whose ad container onStop destroys.
    adHighlightItem = (HighlightItem) v.findViewById(mItemlayoutIds[1]);
    bindMenuButtons(v);

    // Must follow the injection above: when loader 1 does not exist yet, initLoader calls
    // onCreateLoader, which needs mLoaderFactory, mOnAirContext and mUserManager.
    getLoaderManager().initLoader(1, null, this);

    return v;
  }

  @Override
  public void onLicenceChanged(LicenceManager.LicenceState licenceState) {
    ads();
  }

  private void ads() {}

  @Override
  public void onResume() {
    super.onResume();

    // getContext can return null, so the screen view is tracked only when there is a context.
    Context context = getContext();
    if (context != null) {
      AppAnalytics.instance(context).trackScreenViewMain();
    }

    mLicenceManager.addLicenceStateChangedListener(this);
    OnAirDataLoader dataLoader = (OnAirDataLoader) (Loader) getLoaderManager().getLoader(1);
    if (null != dataLoader) {
      // The host must implement OnLoadingListener, or this cast throws.
      dataLoader.setLoadingListener((ProgressBoltTaskLoader.OnLoadingListener) getActivity());
      // Recomputes the URI so that a loader kept from before the pause queries the current
      // selected date and the current user's stations.
      dataLoader.setUri(getContentUri());
    }
  }

  private void bindMenuButtons(View v) {
    v.findViewById(R.id.menuitem_now)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if (mItemSelectedListener != null) {
                  mItemSelectedListener.onAiringsNowSelected();
                }
              }
            });
    v.findViewById(R.id.menuitem_2015)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if (mItemSelectedListener != null) {
                  mItemSelectedListener.onAirings2015Selected();
                }
              }
            });
    v.findViewById(R.id.menuitem_overview)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if (mItemSelectedListener != null) {
                  mItemSelectedListener.onGridSelected();
                }
              }
            });

    // Stops at the first slot id missing from the inflated layout, and slots after it get no
    // listener. Each slot keeps the listener value that onAttach set.
    for (int i = 0; i < mItemlayoutIds.length; i++) {
      View view = v.findViewById(mItemlayoutIds[i]);
      if (view == null) {
        break;
      }
      ((HighlightItem) view).setAiringSelectedListener(mAiringSelectedListener);
    }
  }

  @Override
  public void retryLoad() {
    // Starts loader 1 again; its result comes back through onLoadFinished, just like the first
    // load.
    getLoaderManager().getLoader(1).forceLoad();
  }

  @Override
  public Loader<Task<List<DefaultBindableModel>>> onCreateLoader(int id, Bundle args) {
    // id and args are ignored, because id 1 is the only loader this fragment starts.
    OnAirDataLoader dataLoader = mLoaderFactory.createDataLoader(getActivity(), getContentUri());
    dataLoader.setLoadingListener((ProgressBoltTaskLoader.OnLoadingListener) getActivity());
    return dataLoader;
  }

  /**
   * Builds the highlights query. start is 20:15 local time on the selected day, converted to epoch
   * seconds in the system zone. stations is the current user's getStationIds() formatted with %s,
   * or empty when getCurrentUser() returns null. Locale.US keeps the %d digits ASCII whatever the
   * device locale.
   */
  private Uri getContentUri() {
    // Highlights start at 20:15 of the selected day
    long startTime =
        mOnAirContext
            .getSelectedDate()
            .atTime(20, 15)
            .atZone(ZoneId.systemDefault())
            .toEpochSecond();
    String uriString =
        String.format(
            Locale.US,
            "content://com.onair/highlights?start=%d&stations=%s",
            startTime,
            mUserManager.getCurrentUser() != null
                ? mUserManager.getCurrentUser().getStationIds()
                : "");
    return Uri.parse(uriString);
  }

  @Override
  public void onLoadFinished(
      Loader<Task<List<DefaultBindableModel>>> loader, Task<List<DefaultBindableModel>> task) {
    // A faulted task goes to onConnectionError. A cancelled task, a null result or a missing view
    // leaves the slots as they are.
    if (task.isFaulted()) {
      onConnectionError(task.getError());
    } else if (!task.isCancelled() && task.getResult() != null && getView() != null) {
      // The list is replaced, not appended to, so a reload never mixes old and new airings.
      mLoadedAirings.clear();
      mLoadedAirings.addAll(task.getResult());

      // Example: 10 airings fill all 7 slots, while 3 airings fill slots 0 to 2 and slots 3 to 6
      // keep whatever they showed before.
      int maxItems = Math.min(mItemlayoutIds.length, mLoadedAirings.size());

      int actualItem = 0;
      for (int i = 0; i < maxItems; i++) {
        View vwAiring = getView().findViewById(mItemlayoutIds[i]);
        if (vwAiring == null) {
          break;
        }
        if (i + 1 < mItemlayoutIds.length) {
          getView().findViewById(mItemlayoutIds[i + 1]);
        }

        // set airing hightlight items only if we are not at the end of the list
        int remainingAirings = Math.max(mLoadedAirings.size() - actualItem, 0);
        // actualItem rises by one per slot and so equals i at this point. remaining is size minus
        // i, which is at least 1 for every i below maxItems, so each slot gets exactly one airing.
        int highlightAirings = Math.min(remainingAirings, MAX_SLIDE_HIGHLIGHTS);

        List<DefaultBindableModel.AiringBindableModel> airingsList =
            new ArrayList<DefaultBindableModel.AiringBindableModel>(highlightAirings);
        for (int l = 0; l < highlightAirings; l++) {
          // Every loaded model must be an AiringBindableModel, or this cast throws.
          airingsList.add((DefaultBindableModel.AiringBindableModel) mLoadedAirings.get(i + l));
        }
        actualItem += highlightAirings;

        ((HighlightItem) vwAiring).setItems(airingsList);
      }
      // Runs only after a successful load, once all the slots are filled.
      validateSetupNeeded();
      ads();
    }
  }

  /**
   * Nothing is released here; mLoadedAirings keeps the last result.
   */
  @Override
  public void onLoaderReset(Loader<Task<List<DefaultBindableModel>>> loader) {}
}
