/*
 * Glide target that shows a loaded image and colors a surrounding layout and a label from it. On
 * success the background and text colors come from the loaded VibrantSwatchBitmap; on a failed
 * load the fallback colors from the constructor are applied instead.
 */
package de.welsabex.tollo.ui.glide;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.transition.Transition;

public class VibrantImageLayoutTarget extends VibrantSwatchBitmapImageViewTarget {

    private final ViewGroup background;
    private final TextView textView;
    private final int fallbackBackgroundColor;
    private final int fallbackTextColor;

    public VibrantImageLayoutTarget(ImageView imageView, ViewGroup background, TextView textView, int fallbackBackgroundColor, int fallbackTextColor) {
        super(imageView);

        this.textView = textView;
        this.background = background;
        this.fallbackBackgroundColor = fallbackBackgroundColor;
        this.fallbackTextColor = fallbackTextColor;
    }

    @Override
    public void onResourceReady(final VibrantSwatchBitmap resource, Transition<? super VibrantSwatchBitmap> transition) {
        // The super call displays the drawable before the colors are set.
        super.onResourceReady(resource, transition);

        background.setBackgroundColor(resource.getBackgroundColor());
        textView.setTextColor(resource.getTextColor());
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // The super call handles the error drawable; the fallback colors then replace any left
        // from an earlier load.
        super.onLoadFailed(errorDrawable);
        background.setBackgroundColor(fallbackBackgroundColor);
        textView.setTextColor(fallbackTextColor);

    }



}
