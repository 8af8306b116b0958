// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): AdManagerAdView, the
// banner/MREC view. loadAd fills it with a placeholder "Anzeige" of the first ad size and posts
// onAdLoaded on the main looper; a tap on the placeholder calls onAdClicked. An empty ad unit id or
// no valid size fails the load.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

public final class AdManagerAdView extends FrameLayout {
    private AdSize[] adSizes = {};
    private String adUnitId;
    private AdListener adListener;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... sizes) {
        adSizes = sizes;
    }

    public AdSize getAdSize() {
        return adSizes.length > 0 ? adSizes[0] : null;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** The placeholder sends no app events. */
    public void setAppEventListener(AppEventListener listener) {
    }

    /** Drops the placeholder and the listener. */
    public void destroy() {
        removeAllViews();
        adListener = null;
    }

    public void loadAd(AdManagerAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (listener == null) {
                return;
            }
            AdSize size = getAdSize();
            if (TextUtils.isEmpty(adUnitId) || size == null || size == AdSize.INVALID) {
                listener.onAdFailedToLoad(new LoadAdError(1, "Invalid request: missing ad unit id or ad size", "com.google.android.gms.ads"));
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Anzeige");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setTextColor(Color.DKGRAY);
            placeholder.setBackgroundColor(0xFFFFE082);
            placeholder.setOnClickListener(v -> {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            });
            removeAllViews();
            addView(placeholder, new LayoutParams((int) (size.getWidth() * density), (int) (size.getHeight() * density), Gravity.CENTER));
            listener.onAdLoaded();
        });
    }
}
