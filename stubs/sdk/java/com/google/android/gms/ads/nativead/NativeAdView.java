// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): NativeAdView. A tap on
// the call-to-action view of the shown NativeAd reports a click.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View callToActionView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
        register();
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        register();
    }

    /**
     * In this stub only the call-to-action view reports clicks, and its OnClickListener is
     * replaced by one that calls performClick.
     */
    private void register() {
        if (callToActionView != null && nativeAd != null) {
            NativeAd ad = nativeAd;
            callToActionView.setOnClickListener(v -> ad.performClick());
        }
    }
}
