/*
 * Glide transformation that draws the image shrunk by a scale factor, centered on a bitmap of the
 * requested size and backed by a fill color. Equality, hash and disk-cache key all include the
 * factor and color, so different settings are cached separately.
 */
package de.welsabex.tollo.ui.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class ScaleDown extends BitmapTransformation {

    private static final String ID = "de.welsabex.tollo.ui.glide.ScaleDown";
    private final byte[] ID_BYTES;

    private float mScaleFactor;
    private int mFillColor;

    public ScaleDown(float scaleFactor, int fillColor) {
        super();
        mScaleFactor = scaleFactor;
        mFillColor = fillColor;
        // The key embeds both parameters; factor 0.5 and color 0 append ".0.5.0" to ID.
        ID_BYTES = (ID + "." + scaleFactor + "." + fillColor).getBytes(CHARSET);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The inner box is the output size times the factor, truncated: 0.8 on 300x200 gives
        // 240x160, centered with 30 and 20 pixel margins.
        return Utils.scaleDown(toTransform, pool, outWidth, outHeight, (int) (outWidth * mScaleFactor), (int) (outHeight * mScaleFactor), mFillColor);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScaleDown
                && Float.compare(((ScaleDown) o).mScaleFactor, mScaleFactor) == 0
                && ((ScaleDown) o).mFillColor == mFillColor;
    }

    @Override
    public int hashCode() {
        // Mixes factor and color so instances that are equal by equals() share a hash.
        return -1795609975 + 31 * (Float.floatToIntBits(mScaleFactor) + 31 * mFillColor);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
