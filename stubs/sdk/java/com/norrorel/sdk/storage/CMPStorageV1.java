// Stand-in for the old consent SDK (com.norrorel.sdk): CMPStorageV1, the IAB TCF v1 keys in the
// default SharedPreferences.
package com.norrorel.sdk.storage;

import android.content.Context;

import androidx.preference.PreferenceManager;

public final class CMPStorageV1 {
    private CMPStorageV1() {
    }

    public static void clearConsents(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("IABConsent_ConsentString").remove("IABConsent_SubjectToGDPR")
                .remove("IABConsent_ParsedVendorConsents").remove("IABConsent_ParsedPurposeConsents").apply();
    }

    public static void setCmpPresentValue(Context context, boolean present) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IABConsent_CMPPresent", present).apply();
    }
}
