package de.welsabex.onair.phonegap.cmp;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import de.welsabex.onair.phonegap.OnAirApplication;

/**
 * The consent settings as links outside a screen's menu reach them. The application creates the
 * single instance at start.
 */
public class AbstractCmpHelper {

    private static AbstractCmpHelper sInstance;

    public AbstractCmpHelper() {
        sInstance = this;
    }

    public static AbstractCmpHelper getInstance() {
        return sInstance;
    }

    /**
     * Opens the consent settings over the current screen.
     */
    public void onSettingsClicked() {
        Activity activity = OnAirApplication.getCurrentActivity();
        if (activity instanceof FragmentActivity) {
            CMPWrapper.showConsentToolSdk((FragmentActivity) activity, true);
        }
    }
}
