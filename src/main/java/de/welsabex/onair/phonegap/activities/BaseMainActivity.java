/*
 * Base for the main screen. It injects its dependencies, hosts a MainFragment, and routes the
 * fragment's selections to the running-airings, grid and details activities. On each resume it
 * picks at most one of the consent tool and the rating dialog. The search action in the menu is
 * wired to an AiringSearchView.
 */
package de.welsabex.onair.phonegap.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import dagger.Lazy;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.cmp.CMPWrapper;
import de.welsabex.onair.phonegap.controls.AiringSearchView;
import de.welsabex.onair.phonegap.daos.AiringsRepository;
import de.welsabex.onair.phonegap.fragments.MainFragment;
import de.welsabex.onair.phonegap.fragments.OnAiringSelectedListener;
import de.welsabex.onair.phonegap.iab.LicenceManager;

import io.welsabex.framework.dialog.RatingDialog;
import io.welsabex.framework.dialog.RatingService;

import javax.inject.Inject;

public abstract class BaseMainActivity extends OnAirActivity implements MainFragment.OnItemSelectedListener, OnAiringSelectedListener {

    @Inject
    Lazy<AiringsRepository> mOnAirRestApi;

    @Inject
    RatingService mRatingService;

    @Inject
    RatingDialog.Builder mRatingDialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnAirApplication onAirApplication = (OnAirApplication) getApplicationContext();
        // Injection happens before any injected field is used, including by the checks in
        // onResume.
        onAirApplication.getApplicationComponent().inject(this);

        setContentView(R.layout.activity_main);

        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment.
        if (savedInstanceState == null) {
            MainFragment fragment = new MainFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkDialogs();
    }

    private void checkDialogs() {

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("welsabex_rating_dialog");
        boolean isRatingDialogShown = fragment != null;
        boolean showRating = mRatingService.shouldBeDisplayed() && mAppConfig.isAnyConfigLoaded();
        boolean isCMPToolVisible = CMPWrapper.isCMPToolVisible(this);
        boolean shouldCMPToolShown = CMPWrapper.needShowConsentTool() && shouldCMPToolShownByDisplayStates();

        // Nothing new is shown while the consent tool or the tagged rating dialog is already
        // visible.
        if (isCMPToolVisible || isRatingDialogShown) {
            return;
        }
        // Consent takes priority; the rating dialog is shown only when the consent tool is not
        // due.
        if (shouldCMPToolShown) {

            CMPWrapper.showConsentToolNative(this);

        } else if (showRating) {
            mRatingDialogBuilder.preloadAndShow(this);
        }
    }

    private boolean shouldCMPToolShownByDisplayStates() {
        long appStarts = mOnAirContext.getSettings().getNumberOfAppStarts();
        long lastShown = CMPWrapper.getLastAppStartCmpToolWasShown(this);
        long interval = mAppConfig.getIntervalAppStartsShowCmp();
        boolean userIsFree = mLicenceManager.getCurrentLicenceState() == LicenceManager.LicenceState.Free;
        // Requires a free user and a positive interval. Example: interval 5, last shown at start
        // 10, so it is due again from start 15. A lastShown of 0 or less counts as never shown, so
        // it is due at once.
        return userIsFree &&
                (interval > 0 &&
                        !CMPWrapper.getShownThisAppRun(this) && // Only try to show once per app run
                        (lastShown <= 0 || lastShown + interval <= appStarts)); // Only try to show in the matching intervals
    }

    @Override
    public void onAiringsNowSelected() {
        Intent toAll = RunningAiringsActivity.createIntent("now", true, this);
        startActivity(toAll);
    }

    @Override
    public void onAirings2015Selected() {
        Intent toAll = RunningAiringsActivity.createIntent("20:15", true, this);
        startActivity(toAll);
    }

    @Override
    public void onGridSelected() {
        Intent intent = GridActivity.createIntent(this);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        final MenuItem item = menu.findItem(R.id.action_search);
        final SearchView searchVew = (SearchView) MenuItemCompat.getActionView(item);
        // The search view collapses on submit, and the bundle passes this class's name under
        // ParentClassName as extras for the search activity intent.
        AiringSearchView onairSearchView = new AiringSearchView(searchVew, this);
        onairSearchView.setCollapseOnSubmit(true);

        Bundle bundle = new Bundle();
        bundle.putString("ParentClassName", getClass().getName());
        onairSearchView.setSearchActivityIntentExtra(bundle);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAiringSelected(long stationID, long programID, String stationname) {
        // With two panes, the list and details open together in RunningAiringsActivity; otherwise
        // the details open alone.
        if (getResources().getBoolean(R.bool.airingsList_has_two_panes)) {
            // In two-pane layouts, RunningAiringsActivity shows the list and the details together
            startActivity(RunningAiringsActivity.createIntent("now", true, stationID, programID, stationname, this));
        } else {
            startActivity(AiringDetailsActivity.createIntent(stationID, programID, stationname, this));
        }
    }
}
