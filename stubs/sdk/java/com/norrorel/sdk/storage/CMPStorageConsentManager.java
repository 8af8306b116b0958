// Stand-in for the old consent SDK (com.norrorel.sdk): CMPStorageConsentManager, the SDK's own
// consent keys (CMConsent_*) in the default SharedPreferences.
package com.norrorel.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public final class CMPStorageConsentManager {
    private CMPStorageConsentManager() {
    }

    public static void clearConsents(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("CMConsent_")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
