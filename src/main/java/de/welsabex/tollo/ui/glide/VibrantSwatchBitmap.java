/*
 * Bundles a drawable with a text color and a background color chosen for it. Only code in this
 * package can create it or drop its drawable; recycle() nulls the drawable while both colors stay
 * readable.
 */
package de.welsabex.tollo.ui.glide;

import android.graphics.drawable.BitmapDrawable;

public class VibrantSwatchBitmap {

    private BitmapDrawable drawable;
    private final int textColor;
    private final int backgroundColor;

    VibrantSwatchBitmap(BitmapDrawable bitmap, int textColor, int backgroundColor) {
        this.drawable = bitmap;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    public BitmapDrawable getDrawable() {
        return drawable;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    void recycle() {
        drawable = null;
    }
}
