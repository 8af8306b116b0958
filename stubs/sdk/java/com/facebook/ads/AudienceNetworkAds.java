// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk):
// AudienceNetworkAds. initialize() only marks the SDK initialised.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private static volatile boolean initialized;

    private AudienceNetworkAds() {
    }

    /**
     * The context is ignored; one static flag answers for every context.
     */
    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public static final class InitSettingsBuilder {
        private InitSettingsBuilder() {
        }

        public void initialize() {
            initialized = true;
        }
    }
}
