/*
 * Shows a DateSelectFragment in the preferences layout's container, while createIntent records the
 * caller's class name. The fragment is added only on first creation, because a restored activity
 * gets it back from the fragment manager.
 */
package de.welsabex.onair.phonegap.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.fragments.DateSelectFragment;

public class DateSelectActivity extends OnAirActivity
{
  public static Intent createIntent(Activity parent)
  {
    Intent i = new Intent();
    i.putExtra("ParentClassName", parent.getClass().getName());
    i.setClass(parent, DateSelectActivity.class);
    return i;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_preferences);
    if (savedInstanceState == null)
    {
      Fragment fragment = new DateSelectFragment();
      getSupportFragmentManager().beginTransaction()
        .add(R.id.container, fragment).commit();
    }
  }
}
