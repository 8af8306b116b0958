/*
 * Lets the user edit their station list on two tabbed pages, one for reordering and one for
 * selecting, and saves the result when they leave. Loader 1 loads a map of all stations from a
 * content URI. On success it seeds `currentStations` from the current user's stations, unless the
 * list was restored from saved state, and then hands both to every registered listener. The pages
 * share that one ordered id list: on each page change the selection is read from the outgoing page
 * and pushed into the incoming one. Back and up navigation go through `saveIfDirty`, which
 * compares the list with the user's stored stations, saves through the user manager if they
 * differ, and finishes the activity once the save completes.
 */
package de.welsabex.onair.phonegap.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import bolts.Continuation;
import bolts.Task;

import com.google.android.material.tabs.TabLayout;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;
import de.welsabex.onair.phonegap.daos.EditStationsLoader;
import de.welsabex.onair.phonegap.daos.LoaderFactory;
import de.welsabex.onair.phonegap.daos.OnAirUser;
import de.welsabex.onair.phonegap.daos.Station;
import de.welsabex.onair.phonegap.fragments.IStationsEditor;
import de.welsabex.onair.phonegap.fragments.ReorderStationsFragment;
import de.welsabex.onair.phonegap.fragments.SelectStationsFragment;
import de.welsabex.onair.phonegap.helpers.ErrorDialog;
import de.welsabex.onair.phonegap.helpers.IAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class EditStationsActivity extends OnAirActivity implements LoaderManager.LoaderCallbacks<Task<Map<Long, Station>>> {

    /**
     * Listeners get the full station map and the current selection after each successful load. As
     * a `HashSet`, adding the same listener twice keeps it once.
     */
    private Set<OnStationsLoadedListener> _listener = new HashSet<>();
    private ViewPager mViewPager;
    @Inject
    LoaderFactory mLoaderFactory;
    /**
     * Page shown before the latest page change, so `onPageSelected` can read the selection from
     * the page being left.
     */
    private int mCurrentSelectedPage = 0;
    /**
     * Empty until the first successful load; `addStationsLoadedListener` uses its size to decide
     * whether to replay the data right away.
     */
    private Map<Long, Station> mapAllStations = new HashMap<>();
    /**
     * Working ordered list of selected station ids shared by both pages. It stays null until it is
     * restored from saved state or seeded in `onLoadFinished`, and `saveData` does nothing while
     * it is null.
     */
    private List<Long> currentStations = null;
    private TabLayout mTabLayout;

    /**
     * Records the calling activity's class name under the "ParentClassName" extra before targeting
     * this activity.
     */
    public static Intent createIntent(Activity activity) {
        Intent intent = new Intent();
        intent.putExtra("ParentClassName", activity.getClass().getName());
        intent.setClass(activity, EditStationsActivity.class);

        return intent;
    }

    public EditStationsActivity() {
    }

    /**
     * Pages registering after the load finished still receive the data, because the listener is
     * called at once when stations are already present.
     */
    public void addStationsLoadedListener(OnStationsLoadedListener listener) {
        _listener.add(listener);
        if (mapAllStations.size() > 0)
            listener.onStationsLoaded(mapAllStations, currentStations);
    }

    public void removeStationsLoadedListener(OnStationsLoadedListener listener) {
        _listener.remove(listener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((OnAirApplication) getApplicationContext()).getApplicationComponent().inject(this);
        setContentView(R.layout.activity_edit_stations);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));

        // Give the TabLayout the ViewPager
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        initViewPager();

        // Rebuilds the selection from the comma-joined string written in `onSaveInstanceState`.
        // For example, "12,7," splits into "12" and "7", giving [12, 7]; any empty piece is
        // skipped. A restored list is later kept by `onLoadFinished` instead of being reseeded.
        if (savedInstanceState != null) {
            String str = savedInstanceState.getString("stations");
            String listStr[] = str.split(",");
            currentStations = new ArrayList<>(listStr.length);
            for (String strId : listStr) {
                if (!TextUtils.isEmpty(strId))
                    currentStations.add(Long.parseLong(strId));
            }
        }

        // Id 1 is the same loader id looked up in `onPause`, `onResume` and the retry action.
        getSupportLoaderManager().initLoader(1, null, this);


    }

    private void initViewPager() {
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout) {
            @Override
            public void onPageSelected(int position) {
                // Order matters here: the selection is taken from the old page before
                // `mCurrentSelectedPage` moves on, otherwise edits made on that page would not
                // reach the new one.
                super.onPageSelected(position);
                IStationsEditor fragment = getFragment(mCurrentSelectedPage);
                if (fragment != null) {
                    currentStations = fragment.getSelectedStations();
                }
                fragment = getFragment(position);
                if (fragment != null) {
                    fragment.setSelectedStations(currentStations);
                }
                mCurrentSelectedPage = position;
                OnAirApplication.incUserActions();
            }
        });
        // Set up the tabs with the view pager
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        mViewPager.setAdapter(mSectionsPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        // When a save has been started this returns null, so no up navigation happens now;
        // `saveData` finishes the activity later.
        if (saveIfDirty()) {
            return null;
        }
        return super.getSupportParentActivityIntent();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The cast through the raw `Loader` lets the loader be treated as `EditStationsLoader`.
        // The listener is cleared while paused and set again in `onResume`.
        EditStationsLoader loader = (EditStationsLoader) (Loader) getSupportLoaderManager().getLoader(1);
        if (loader != null)
            loader.setLoadingListener(null);
    }

    public void onResume() {
        super.onResume();
        AppAnalytics.instance(this).trackScreenViewEditStations();
        EditStationsLoader loader = (EditStationsLoader) (Loader) getSupportLoaderManager().getLoader(1);
        if (loader != null) {
            loader.setLoadingListener(this);
            // The content URI is assigned again on every resume, together with the listener.
            loader.setUri(getContentUri());
        }
    }

    private Uri getContentUri() {
        return Uri.parse("content://com.onair/allstations");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Reads the latest selection from the visible page, since edits there only reach
        // `currentStations` on a page change. Each id gets a trailing comma, so [12, 7] becomes
        // "12,7,".
        final IStationsEditor fragment = getFragment(mViewPager.getCurrentItem());
        if (fragment != null) {
            currentStations = fragment.getSelectedStations();
        }
        StringBuilder stationIds = new StringBuilder();
        for (Long stationId : this.currentStations) {
            stationIds.append(stationId).append(',');
        }
        outState.putString("stations", stationIds.toString());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        if (!saveIfDirty()) {
            super.onBackPressed();
        }
    }

    private void saveData() {
        // Nothing is saved until a selection exists.
        if (currentStations == null) return;
        AppAnalytics.instance(this).trackEventStationsChanged();
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The continuation runs on the UI thread because it dismisses dialogs and finishes the
        // activity. The activity finishes either right after success or, on failure, when the
        // error dialog's action is triggered.
        mUserManager.get().saveStations(currentStations).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                progressDialog.dismiss();
                if (task.isFaulted()) {
                    mAlertDialog = ErrorDialog.create(EditStationsActivity.this, task.getError(), null, view -> EditStationsActivity.this.finish());
                    mAlertDialog.show();
                } else {
                    EditStationsActivity.this.finish();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Returns true only when a save was started, so callers must not navigate themselves. It
     * returns false when there is no user or station list, or when the ids match the user's
     * stations in the same order. For example, user [3, 5] against current [5, 3] differs at index
     * 0 and saves; lists of different lengths save without comparing ids.
     */
    private boolean saveIfDirty() {
        OnAirUser user = mUserManager.get().getCurrentUser();
        if (user == null || user.getStations() == null) {
            return false;
        }
        final IStationsEditor fragment = getFragment(mViewPager.getCurrentItem());
        if (fragment != null) {
            currentStations = fragment.getSelectedStations();
        }
        if (currentStations.size() != user.getStations().size()) {
            saveData();
            return true;
        } else {
            int size = user.getStations().size();
            for (int i = 0; i < size; i++) {
                if (user.getStations().get(i).id() != currentStations.get(i)) {
                    saveData();
                    return true;
                }
            }
        }
        return false;
    }

    public Loader<Task<Map<Long, Station>>> onCreateLoader(int id, Bundle args) {
        // Comes from the injected factory, with this activity registered as its listener so
        // results reach it.
        EditStationsLoader loader = mLoaderFactory.createEditStationsLoader(this, getContentUri());
        loader.setLoadingListener(this);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Task<Map<Long, Station>>> loader, Task<Map<Long, Station>> result) {
        // On failure a connection error is shown, and its retry action forces loader 1 to load
        // again.
        if (result.isFaulted()) {
            onConnectionError(new IAction<Void>() {
                @Override
                public void execute(Void i) {
                    EditStationsLoader loader = (EditStationsLoader) (Loader) getSupportLoaderManager().getLoader(1);
                    if (loader != null)
                        loader.forceLoad();
                }
            }, result.getError());
        } else if (!result.isCancelled() && result.getResult() != null) {
            mapAllStations = result.getResult();
            // Seeds the working list from the current user's stations in their stored order, but
            // only when nothing was restored from saved state.
            if (currentStations == null) {
                List<Station> list = mUserManager.get().getCurrentUser().getStations();
                currentStations = new ArrayList<>(list.size());
                for (Station station : list) {
                    currentStations.add(station.id());
                }
            }

            for (OnStationsLoadedListener listener : _listener) {
                listener.onStationsLoaded(mapAllStations, currentStations);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Task<Map<Long, Station>>> loader) {
    }


    /**
     * Implemented by pages that need the full station map and the ordered selected ids after
     * loading.
     */
    public interface OnStationsLoadedListener {
        void onStationsLoaded(Map<Long, Station> allStations, List<Long> selectedStations);
    }

    /**
     * Provides two fixed pages: position 0 reorders and position 1 selects. Any other position
     * yields null for both the fragment and the title.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new ReorderStationsFragment();
                case 1:
                    return new SelectStationsFragment();
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.title_reorder_stations).toUpperCase();
                case 1:
                    return getString(R.string.title_select_stations).toUpperCase();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Finds the page fragment through the tag `FragmentPagerAdapter` assigns,
     * "android:switcher:<pager id>:<position>". It returns null while that page has not been
     * created yet.
     */
    public IStationsEditor getFragment(int position) {
        String tag = "android:switcher:" + mViewPager.getId() + ":" + position;
        return (IStationsEditor) getSupportFragmentManager().findFragmentByTag(tag);
    }
}
