/*
 * Glide transformation that scales an image to cover the requested size and crops the overflow,
 * shifting the crop upward when the source is taller than the target. Every instance is equal to
 * every other and writes the same disk-cache key, so Glide treats them as one; cropXY() lazily
 * creates and hands out a shared instance.
 */
package de.welsabex.tollo.ui.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CropXY extends BitmapTransformation {

    private static final String ID = "de.welsabex.tollo.ui.glide.CropXY";
    /**
     * Fixed bytes for the disk-cache key; changing ID makes earlier cached results unreachable.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private static BitmapTransformation instance;
    private static BitmapTransformation transformation;

    /**
     * Returns the shared CropXY transformation.
     */
    public static BitmapTransformation cropXY() {
        if (transformation == null) {
            transformation = new CropXY();
        }

        return transformation;
    }

    /**
     * Constructor for the CropXY. This transformation does not require any
     * parameters.
     */
    public CropXY(Context context) {
        this();
    }

    public CropXY(BitmapPool bitmapPool) {
        this();
    }

    public CropXY() {
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.RGB_565);
        // Compares aspect ratios by cross-multiplying instead of dividing: a 100x200 source into
        // 100x100 gives 100*100 < 200*100, so it counts as taller.
        boolean gotHigher = (toTransform.getWidth() * outHeight) < (toTransform.getHeight() * outWidth);
        // For taller sources -0.25 shrinks the centering shift by a quarter: 100x200 into 100x100
        // has dy -50, which becomes -37.5, showing more of the top.
        return Utils.cropXY(result, toTransform, outWidth, outHeight, 0.0f, gotHigher ? -0.25f : 0.0f);
    }

    @Override
    public boolean equals(Object o) {
        // Equality ignores state, matching the constant hashCode and fixed cache key.
        return o instanceof CropXY;
    }

    @Override
    public int hashCode() {
        return 140467508;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
