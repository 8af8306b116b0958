/*
 * Hosts one screen in a single container, either the account and region form or the password reset
 * form, chosen once from the launching intent. Back and up navigation both look at the fragment
 * now in the container. When it is the account form with an unapplied region change, they start
 * its save flow instead of leaving, and that flow finishes the activity itself.
 */
package de.welsabex.onair.phonegap.usermanagement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.activities.OnAirActivity;

/**
 * UserManagerActivity allows the user to switch region, change account etc.
 */
public class UserManagerActivity extends OnAirActivity {
    /**
     * Intent extra whose presence alone selects the reset screen; onCreate only calls hasExtra, so
     * the boolean stored under it is never read.
     */
    private static final String ARG_RESET_PASSWORD = "resetpassword";


    /**
     * Creates an intent to launch the activity.
     *
     * @param activity the parent activity
     * @return the intent
     */
    public static Intent createIntent(Activity activity) {
        Intent intent = new Intent();
        intent.putExtra("ParentClassName", activity.getClass().getName());
        intent.setClass(activity, UserManagerActivity.class);
        return intent;
    }

    /**
     * Creates an intent to launch the activity showing the password reset screen.
     *
     * @param activity the parent activity
     * @return the intent
     */
    public static Intent createResetPasswordIntent(Activity activity) {
        Intent intent = new Intent();
        intent.putExtra("ParentClassName", activity.getClass().getName());
        intent.setClass(activity, UserManagerActivity.class);
        intent.putExtra(ARG_RESET_PASSWORD, true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding another would put a second one into the container.
        if (savedInstanceState == null) {
            Fragment fragment = getIntent().hasExtra(ARG_RESET_PASSWORD) ? ResetPasswordFragment.createInstance() : UserManagerFragment.createInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        if (f instanceof UserManagerFragment) {
            UserManagerFragment userManagerFragment = (UserManagerFragment) f;
            // A pending region change is saved rather than dropped; save shows a confirmation
            // dialog whose callbacks finish the activity, so back does not leave here.
            if (userManagerFragment.isDirty()) {
                userManagerFragment.save();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        if (f instanceof UserManagerFragment) {
            UserManagerFragment userManagerFragment = (UserManagerFragment) f;
            if (userManagerFragment.isDirty()) {
                userManagerFragment.save();
                // Returning null gives AppCompat no parent intent, so up navigation does not
                // proceed and the activity stays open while the save dialog decides.
                return null;
            } else {
                return super.getSupportParentActivityIntent();
            }
        } else {
            return super.getSupportParentActivityIntent();
        }
    }
}
