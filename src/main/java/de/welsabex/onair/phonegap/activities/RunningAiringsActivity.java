/*
 * Screen that shows running airings in a swipeable tab pager. The static createIntent methods put
 * the starting tab and the caller's class into the intent extras. onCreate sets up the pager and
 * tabs and chooses the first visible tab from the "start" extra. Airing selections from the pages
 * open details through the inherited showAiringDetails. The options menu adds an airing search
 * field and a share action.
 */
package de.welsabex.onair.phonegap.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.adapters.RunningAiringsPagerAdapter;
import de.welsabex.onair.phonegap.controls.AiringSearchView;
import de.welsabex.onair.phonegap.daos.RunningAiringTabPage;
import de.welsabex.onair.phonegap.fragments.OnAiringSelectedListener;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalTime;

/**
 * Activity that shows the running airings in tabs for now, primetime and late night
 */
public class RunningAiringsActivity extends DualPaneDetailsActivity implements OnAiringSelectedListener {

  private AiringSearchView mAiringsSeachView;

  private RunningAiringsPagerAdapter mAdapter;
  private ViewPager mViewPager;
  private TabLayout mTabLayout;

  /**
   * Variant that also passes the selected airing's id, station and title; ParentClassName lets the
   * base activity's up navigation return to the calling activity.
   */
  public static Intent createIntent(String start, boolean includerunningairing, long station, long airingId, String title, Activity activity) {
    Intent intent = new Intent();
    intent.putExtra("selectedAiring_id", airingId);
    intent.putExtra("selectedAiring_stationid", station);
    intent.putExtra("selectedAiring_title", title);
    intent.putExtra("start", start);
    intent.putExtra("includerunningairing", includerunningairing);
    intent.putExtra("ParentClassName", activity.getClass().getName());
    intent.setClass(activity, RunningAiringsActivity.class);
    return intent;
  }

  /**
   * Variant without a preselected airing, carrying only the start value, the include flag and the
   * parent class name.
   */
  public static Intent createIntent(String start, boolean includerunningairing, Activity activity) {
    Intent intent = new Intent();
    intent.putExtra("start", start);
    intent.putExtra("includerunningairing", includerunningairing);
    intent.putExtra("ParentClassName", activity.getClass().getName());
    intent.setClass(activity, RunningAiringsActivity.class);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This goes through the base class override, so the toolbar and the ad container are set up
    // before the pager views are looked up.
    setContentView(R.layout.activity_running_airings);

    mViewPager = findViewById(R.id.pager);
    mTabLayout = findViewById(R.id.tabs);

    initViewPager();
  }

  private void initViewPager() {
    List<RunningAiringTabPage> pages = new ArrayList<>();
    // The first tab has no fixed time, while the other two are fixed at 20:15 and 22:00; tab
    // titles come from string resources.
    pages.add(new RunningAiringTabPage(getString(R.string.title_now), null));
    pages.add(new RunningAiringTabPage(getString(R.string.title_primetime), LocalTime.of(20, 15)));
    pages.add(new RunningAiringTabPage(getString(R.string.title_latenight), LocalTime.of(22, 0)));

    mAdapter = new RunningAiringsPagerAdapter(getSupportFragmentManager(), pages);
    mViewPager.setAdapter(mAdapter);

    mTabLayout.setupWithViewPager(mViewPager);

    // Any non-empty start other than "now" opens index 1, so "now" or a missing value selects tab
    // 0, and any other value, even one meant for late night, selects tab 1, never tab 2.
    int page = !TextUtils.isEmpty(getIntent().getStringExtra("start")) && !getIntent().getStringExtra("start").equals("now") ? 1 :0;
    mViewPager.setCurrentItem(page);
  }

  @Override
  public void onAiringSelected(long station, long airing, String stationName) {
    // The airing's station, id and station name are passed on unchanged to the inherited details
    // display.
    showAiringDetails(station, airing, stationName);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_runningairings, menu);

    MenuItem menuItem = menu.findItem(R.id.action_search);
    SearchView searchView = (SearchView) menuItem.getActionView();
    mAiringsSeachView = new AiringSearchView(searchView, this);
    // The search view collapses after the user submits a query.
    mAiringsSeachView.setCollapseOnSubmit(true);

    Bundle appData = new Bundle();
    // The app data carries this class under ParentClassName, the same key OnAirActivity reads for
    // up navigation.
    appData.putString("ParentClassName", this.getClass().getName());
    mAiringsSeachView.setSearchActivityIntentExtra(appData);

    // Returning true makes the inflated menu, including the share action, visible.
    setShareActionProvider(menu);
    return true;
  }
}
