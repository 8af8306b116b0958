// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk): DTBAdUtil. A stand-in response
// carries no bid, so it adds no targeting.
package com.amazon.device.ads;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

public enum DTBAdUtil {
    INSTANCE;

    public void loadDTBParams(AdManagerAdRequest.Builder builder, DTBAdResponse response) {
    }

    public AdManagerAdRequest.Builder createAdManagerAdRequestBuilder(DTBAdResponse response) {
        return new AdManagerAdRequest.Builder();
    }
}
