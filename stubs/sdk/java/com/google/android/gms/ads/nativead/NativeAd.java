// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): NativeAd. A placeholder
// ad with fixed texts and local images (framework drawables, no network); clicks reach the AdLoader's
// AdListener through NativeAdView.
package com.google.android.gms.ads.nativead;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Collections;
import java.util.List;

public final class NativeAd {
    private final Image image;
    private final Image icon;
    private AdListener listener;

    public NativeAd(Context context, AdListener listener) {
        this.listener = listener;
        image = new Image(new ColorDrawable(0xFFFFE082), resourceUri(context, android.R.drawable.ic_menu_gallery));
        icon = new Image(new ColorDrawable(0xFFFFB300), resourceUri(context, android.R.drawable.sym_def_app_icon));
    }

    private static Uri resourceUri(Context context, int id) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + id);
    }

    /**
     * The texts are fixed in this stub, unlike the SDK, where they come from the loaded ad.
     */
    public String getHeadline() {
        return "Anzeige";
    }

    public String getBody() {
        return "Platzhalter für eine Anzeige";
    }

    public String getCallToAction() {
        return "Mehr erfahren";
    }

    /**
     * This gives one local image (a plain ColorDrawable and an android.resource URI), not an image
     * delivered with the ad.
     */
    public List<Image> getImages() {
        return Collections.singletonList(image);
    }

    public Image getIcon() {
        return icon;
    }

    public AdChoicesInfo getAdChoicesInfo() {
        return null;
    }

    public ResponseInfo getResponseInfo() {
        return null;
    }

    public void destroy() {
        listener = null;
    }

    void performClick() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static final class Image {
        private final Drawable drawable;
        private final Uri uri;

        Image(Drawable drawable, Uri uri) {
            this.drawable = drawable;
            this.uri = uri;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public Uri getUri() {
            return uri;
        }
    }

    public abstract static class AdChoicesInfo {
        public abstract List<Image> getImages();
    }
}
