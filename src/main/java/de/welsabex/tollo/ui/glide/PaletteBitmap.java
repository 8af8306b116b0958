/*
 * Holds a bitmap together with the Palette computed from it, so Glide can deliver both as one
 * resource.
 */
package de.welsabex.tollo.ui.glide;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

public class PaletteBitmap {
    private final Bitmap mBitmap;
    private final Palette mPalette;

    public PaletteBitmap(Bitmap bitmap, Palette palette) {
        mBitmap = bitmap;
        mPalette = palette;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Palette getPalette() {
        return mPalette;
    }
}
