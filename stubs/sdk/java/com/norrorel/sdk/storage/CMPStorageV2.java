// Stand-in for the old consent SDK (com.norrorel.sdk): CMPStorageV2, the IAB TCF v2 keys (IABTCF_*)
// in the default SharedPreferences.
package com.norrorel.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public final class CMPStorageV2 {
    private CMPStorageV2() {
    }

    public static void clearConsents(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("IABTCF_")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
