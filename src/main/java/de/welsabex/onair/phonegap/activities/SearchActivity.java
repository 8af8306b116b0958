package de.welsabex.onair.phonegap.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.fragments.OnAiringSelectedListener;
import de.welsabex.onair.phonegap.fragments.SearchFragment;

/**
 * The searchable activity: the search box in the action bar sends ACTION_SEARCH here, and the
 * results of the query are listed; a selected airing opens in the side pane or in a separate
 * details activity.
 */
public class SearchActivity extends DualPaneDetailsActivity implements OnAiringSelectedListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dualpane_actionbar_ad);

    if (savedInstanceState == null) {
      showResults(getIntent());
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    showResults(intent);
  }

  private void showResults(Intent intent) {
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      String query = intent.getStringExtra(SearchManager.QUERY);
      setMasterTitle(query, false);
      getSupportFragmentManager().beginTransaction()
              .replace(R.id.container, SearchFragment.createSearchFragment(query)).commit();
    }
  }

  @Override
  public void onAiringSelected(long stationId, long airingId, String title) {
    showAiringDetails(stationId, airingId, title);
  }
}
