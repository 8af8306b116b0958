// Stand-in for Prebid Mobile SDK 2.x (org.prebid:prebid-mobile-sdk): AdUnit. There is no Prebid
// server here, so fetchDemand always answers NO_BIDS (posted on the main looper) and leaves the ad
// request as it is.
package org.prebid.mobile;

import android.os.Handler;
import android.os.Looper;

public abstract class AdUnit {
    AdUnit(String configId) {
    }

    public void fetchDemand(Object adObject, OnCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(ResultCode.NO_BIDS));
    }
}
