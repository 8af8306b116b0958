/*
 * Converts a loaded drawable into a VibrantSwatchBitmap by running Palette on its bitmap and
 * taking a title text color and background color from one swatch. The vibrant swatch is preferred,
 * the muted one is the fallback, and the constructor's default colors apply when neither exists.
 * The source drawable must be a BitmapDrawable for the casts to succeed.
 */
package de.welsabex.tollo.ui.glide;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public class VibrantSwatchBitmapTranscoder implements ResourceTranscoder<Drawable, VibrantSwatchBitmap> {

    private final int mDefaultTextColor;
    private final int mDefaultBackgroundColor;

    public VibrantSwatchBitmapTranscoder(int defaultTextColor, int defaultBackgroundColor) {
        mDefaultBackgroundColor = defaultBackgroundColor;
        mDefaultTextColor = defaultTextColor;
    }

    @Override
    public Resource<VibrantSwatchBitmap> transcode(Resource<Drawable> toTranscode, Options options) {
        Palette palette = Palette.from(((BitmapDrawable) toTranscode.get()).getBitmap()).generate();
        Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
        // Palette may find no vibrant swatch, for example in a grey image, so the muted one is
        // tried next.
        if (vibrantSwatch == null) {
            vibrantSwatch = palette.getMutedSwatch();
        }

        // Both colors come from the same swatch, or both fall back to the defaults, so text and
        // background always match as a pair.
        int textColor = vibrantSwatch != null
                ? vibrantSwatch.getTitleTextColor()
                : mDefaultTextColor;
        int backgroundColor = vibrantSwatch != null
                ? vibrantSwatch.getRgb()
                : mDefaultBackgroundColor;

        VibrantSwatchBitmap result = new VibrantSwatchBitmap((BitmapDrawable) toTranscode.get(), textColor, backgroundColor);
        return new VibrantSwatchBitmapResource(result);
    }
}
