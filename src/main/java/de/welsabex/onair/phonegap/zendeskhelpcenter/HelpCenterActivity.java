/*
 * Entry screen of the help center. It gets its AppConfig injected, sets up the toolbar, and on
 * first creation adds a SectionsFragment for the configured root section to R.id.container.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import de.welsabex.onair.phonegap.AppConfig;
import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;

import javax.inject.Inject;

public class HelpCenterActivity extends ZendeskActivity
{
    @Inject AppConfig mAppConfig;

    /**
     * Records the caller's class name. onCreate shows the Up arrow only when this extra is
     * non-empty.
     */
    public static Intent createIntent(Activity parent)
    {
        Intent i = new Intent();
        i.putExtra("ParentClassName", parent.getClass().getName());
        i.setClass(parent, HelpCenterActivity.class);
        return i;
    }


    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((OnAirApplication) getApplicationContext()).getApplicationComponent().inject(this);

        // Injection must happen before this point, because mAppConfig is read below when the first
        // fragment is added.
        setContentView(R.layout.activity_preferences);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null){
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if(actionBar != null){
                actionBar.setDisplayHomeAsUpEnabled(!TextUtils.isEmpty(getIntent().getStringExtra("ParentClassName")));
            }
        }

        // On recreation the fragment manager restores the existing fragment, so adding one only
        // when there is no saved state avoids stacking a second copy.
        if (savedInstanceState == null) {
            SectionsFragment fragment = SectionsFragment.newInstance(mAppConfig.getZendeskRootSectionId());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

}
