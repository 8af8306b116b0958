// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk): DTBAdRequest. There is no bid
// server here, so loadAd answers onFailure (no bid), posted on the main looper; stop() cancels it.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setSizes(DTBAdSize... sizes) {
    }

    public void loadAd(DTBAdCallback callback) {
        handler.post(() -> callback.onFailure(new AdError("No bid")));
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
