/*
 * Holds the app's persisted counters and flags, and converts them to and from a flat JSON object
 * whose keys match the field names.
 */
package de.welsabex.onair.phonegap;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings {

    protected long mNumberOfAppStarts = 0;
    protected long mLastInterstitialShown = 0;
    protected long mLastAppStart = 0;
    /**
     * -1 means not set. The JSON constructor replaces a negative value with the stored app-start
     * count.
     */
    protected long mOverlayRequestedAtRun = -1;
    protected boolean mIsSetupRun = false;
    protected String mLastProduct = "";
    protected Boolean mIsAGOFEnabled = true;
    protected long mAdClickCount = 0;

    public Settings() {

    }

    public Settings(JSONObject jsonSettings) {
        mNumberOfAppStarts = jsonSettings.optLong("mNumberOfAppStarts");
        mLastInterstitialShown = jsonSettings.optLong("mLastInterstitialShown");
        mLastAppStart = jsonSettings.optLong("mLastAppStart");
        mOverlayRequestedAtRun = jsonSettings.optLong("mOverlayRequestedAtRun", -1);
        if (mOverlayRequestedAtRun < 0) {
            // Settings without this value start counting from the current app start
            mOverlayRequestedAtRun = mNumberOfAppStarts;
        }
        mLastProduct = jsonSettings.optString("mLastProduct");
        // A missing key reads as true, while a Settings built with the empty constructor starts
        // with false.
        mIsSetupRun = jsonSettings.optBoolean("mIsSetupRun", true);
        // Null when the key is absent, so callers can tell a stored legacy value from none.
        mIsAGOFEnabled = jsonSettings.has("mIsAGOFEnabled") ? jsonSettings.optBoolean("mIsAGOFEnabled") : null;
        mAdClickCount = jsonSettings.optLong("mAdClickCount", 0);
    }

    /**
     * mIsAGOFEnabled is not written here, so a stored and reloaded Settings reads it back as null.
     */
    public JSONObject to() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mNumberOfAppStarts", mNumberOfAppStarts);
        jsonObject.put("mLastInterstitialShown", mLastInterstitialShown);
        jsonObject.put("mLastAppStart", mLastAppStart);
        jsonObject.put("mOverlayRequestedAtRun", mOverlayRequestedAtRun);
        jsonObject.put("mLastProduct", mLastProduct);
        jsonObject.put("mIsSetupRun", mIsSetupRun);
        jsonObject.put("mAdClickCount", mAdClickCount);
        return jsonObject;
    }
}
