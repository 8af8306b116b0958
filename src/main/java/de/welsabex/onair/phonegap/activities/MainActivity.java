/*
 * Main screen that sets its title to the app name on every resume.
 */
package de.welsabex.onair.phonegap.activities;

import de.welsabex.onair.phonegap.R;

public class MainActivity extends BaseMainActivity {

    @Override
    protected void onResume() {
        super.onResume();
        setMasterTitle(getString(R.string.app_name), false);
    }

}
