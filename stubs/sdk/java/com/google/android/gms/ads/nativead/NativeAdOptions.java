// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): NativeAdOptions.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    public static final int ADCHOICES_BOTTOM_RIGHT = 2;

    private NativeAdOptions() {
    }

    /** The placeholder ads ignore the options. */
    public static final class Builder {
        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            return this;
        }

        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
