// Stand-in for the old consent SDK (com.norrorel.sdk): CMPSettings. No consent tool URL is configured
// here, so the fragment clears the stored consent and closes.
package com.norrorel.sdk.model;

import android.content.Context;

public final class CMPSettings {
    private CMPSettings() {
    }

    public static String getConsentToolUrl(Context context) {
        return null;
    }
}
