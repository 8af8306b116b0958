/*
 * Glide resource wrapper for a PaletteBitmap that reports the bitmap's byte size to the cache and
 * hands the bitmap back to the pool when Glide releases it.
 */
package de.welsabex.tollo.ui.glide;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.util.Util;

public class PaletteBitmapResource implements Resource<PaletteBitmap> {
    private final PaletteBitmap mPaletteBitmap;
    private final BitmapPool mBitmapPool;

    public PaletteBitmapResource(PaletteBitmap paletteBitmap, BitmapPool bitmapPool) {
        mPaletteBitmap = paletteBitmap;
        mBitmapPool = bitmapPool;
    }

    @Override
    public Class<PaletteBitmap> getResourceClass() {
        return PaletteBitmap.class;
    }

    @Override
    public PaletteBitmap get() {
        return mPaletteBitmap;
    }

    @Override
    public int getSize() {
        // Only the bitmap counts toward the cache size; the palette adds nothing.
        return Util.getBitmapByteSize(mPaletteBitmap.getBitmap());
    }

    @Override
    public void recycle() {
        // Null checks keep recycle from failing when there is no bitmap to return.
        if (mPaletteBitmap != null && mPaletteBitmap.getBitmap() != null) {
            mBitmapPool.put(mPaletteBitmap.getBitmap());
        }
    }
}
