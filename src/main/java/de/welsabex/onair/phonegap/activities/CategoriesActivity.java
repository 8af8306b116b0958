/*
 * Hosts a CategoriesFragment in the dual-pane layout and hands every airing selection to the
 * inherited showAiringDetails. That method either fills the side pane or opens a separate details
 * activity. The options menu adds an airing search box and hooks up the share provider.
 */
package de.welsabex.onair.phonegap.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.controls.AiringSearchView;
import de.welsabex.onair.phonegap.fragments.CategoriesFragment;
import de.welsabex.onair.phonegap.fragments.OnAiringSelectedListener;

public class CategoriesActivity extends DualPaneDetailsActivity implements OnAiringSelectedListener
{
  /**
   * Records the caller's class name under the "ParentClassName" extra.
   */
  public static Intent createIntent(Activity parent)
  {
    Intent i = new Intent();
    i.putExtra("ParentClassName", parent.getClass().getName());
    i.setClass(parent, CategoriesActivity.class);
    return i;
  }

  private AiringSearchView mAiringsSeachView;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Goes through DualPaneDetailsActivity.setContentView, which sets mIsDualPane from whether
    // this layout contains a details container.
    setContentView(R.layout.activity_dualpane_actionbar_ad);

    // After a recreate, the fragment manager restores the existing fragment, so adding it again
    // would stack a duplicate.
    if (savedInstanceState == null)
    {
      CategoriesFragment fragment = new CategoriesFragment();
      getSupportFragmentManager().beginTransaction()
        .add(R.id.container, fragment).commit();
    }
  }

  @Override
  public void onAiringSelected(long airingStationId, long airingId, String airingTitle)
  {
    showAiringDetails(airingStationId, airingId, airingTitle);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_categories, menu);

    SearchView sv = (SearchView)MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
    mAiringsSeachView = new AiringSearchView(sv, this);
    mAiringsSeachView.setCollapseOnSubmit(true);

    // Passes this activity's class name on to the search activity under the same "ParentClassName"
    // key that createIntent uses.
    Bundle b = new Bundle();
    b.putString("ParentClassName", getClass().getName());
    mAiringsSeachView.setSearchActivityIntentExtra(b);

    // This must follow the inflate, because it looks up the share item in this menu. Without that
    // item, share content updates are dropped.
    setShareActionProvider(menu);

    return true;
  }
}
