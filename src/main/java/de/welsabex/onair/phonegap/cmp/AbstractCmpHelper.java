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
    private boolean mSettingsRequested;

    public AbstractCmpHelper() {
        sInstance = this;
    }

    public static AbstractCmpHelper getInstance() {
        return sInstance;
    }

    /**
     * Opens the consent settings over the current screen. A link arrives while no screen of the app
     * is resumed (the one below the link is paused), so they open over the next screen to resume.
     */
    public void onSettingsClicked() {
        mSettingsRequested = true;
        onActivityResumed(OnAirApplication.getCurrentActivity());
    }

    /**
     * The application calls this for every screen that resumes.
     */
    public void onActivityResumed(Activity activity) {
        if (mSettingsRequested && activity instanceof FragmentActivity && !activity.isFinishing()) {
            mSettingsRequested = false;
            CMPWrapper.showConsentToolSdk((FragmentActivity) activity, true);
        }
    }
}
