/*
 * Shows one station's running airings in the container of the dual-pane layout, and passes each
 * airing tap on to showAiringDetails from DualPaneDetailsActivity. createIntent packs the station
 * id, the title and the caller's class name as extras, and onCreate reads the first two back to
 * build the list fragment. The options menu sets up a search view whose search carries this
 * activity's class name as app data.
 */
package de.welsabex.onair.phonegap.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.SearchView;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.controls.AiringSearchView;
import de.welsabex.onair.phonegap.fragments.OnAiringSelectedListener;
import de.welsabex.onair.phonegap.fragments.RunningAiringsFragment;

/**
 * Shows the airings of one station; a selected airing opens in the side pane or in a separate
 * details activity.
 */
public class StationAiringsActivity extends DualPaneDetailsActivity implements OnAiringSelectedListener {

  public static Intent createIntent(long stationId, String title, Activity parent) {
    Intent intent = new Intent();
    intent.putExtra("stationid", stationId);
    intent.putExtra("title", title);
    // ParentClassName holds the class of the calling screen; the search app data below uses the
    // same key.
    intent.putExtra("ParentClassName", parent.getClass().getName());
    intent.setClass(parent, StationAiringsActivity.class);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dualpane_actionbar_ad);

    // The fragment is added only on a first creation: after a restore the fragment manager brings
    // the old one back, and adding it again would stack a second list.
    if (savedInstanceState == null) {
      // A missing station id reads as 0.
      RunningAiringsFragment fragment = RunningAiringsFragment.createStationAiringsFragment(
              getIntent().getLongExtra("stationid", 0), getIntent().getStringExtra("title"));
      getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }
  }

  @Override
  public void onAiringSelected(long stationId, long airingId, String title) {
    showAiringDetails(stationId, airingId, title);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_runningairings, menu);

    AiringSearchView searchView = new AiringSearchView((SearchView) menu.findItem(R.id.action_search).getActionView(), this);
    // Collapsing on submit folds the search field back into the action bar once a query is sent.
    searchView.setCollapseOnSubmit(true);
    Bundle appData = new Bundle();
    appData.putString("ParentClassName", getClass().getName());
    searchView.setSearchActivityIntentExtra(appData);

    setShareActionProvider(menu);
    return true;
  }
}
