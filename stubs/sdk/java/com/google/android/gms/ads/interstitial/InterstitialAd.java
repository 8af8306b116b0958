// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): InterstitialAd. show()
// posts showed, impression and dismissed to the FullScreenContentCallback; it fails without a live
// Activity or when the ad was already shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class InterstitialAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown;

    protected InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback cb = callback;
            // Without a callback nothing happens and the ad stays unshown; the real ad shows
            // without one.
            if (cb == null) {
                return;
            }
            if (activity == null || activity.isFinishing() || shown) {
                cb.onAdFailedToShowFullScreenContent(new AdError(shown ? 1 : 2,
                        shown ? "The ad has already been shown." : "No activity to show the ad.", "com.google.android.gms.ads"));
                return;
            }
            shown = true;
            cb.onAdShowedFullScreenContent();
            cb.onAdImpression();
            // Dismissal follows at once; nothing is displayed.
            cb.onAdDismissedFullScreenContent();
        });
    }
}
