/*
 * Glide resource holding a VibrantSwatchBitmap; its size is the bytes of the drawable's bitmap,
 * and recycling drops the drawable and the held reference.
 */
package de.welsabex.tollo.ui.glide;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Util;

public class VibrantSwatchBitmapResource implements Resource<VibrantSwatchBitmap> {

    private VibrantSwatchBitmap bitmap;

    public VibrantSwatchBitmapResource(VibrantSwatchBitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    @Override
    public Class<VibrantSwatchBitmap> getResourceClass() {
        return VibrantSwatchBitmap.class;
    }

    @Override
    public VibrantSwatchBitmap get() {
        return bitmap;
    }

    @Override
    public int getSize() {
        // Only the bitmap counts toward the cache size; the colors add nothing.
        return Util.getBitmapByteSize(bitmap.getDrawable().getBitmap());
    }

    @Override
    public void recycle() {
        // After the first recycle bitmap is null, so repeat calls do nothing.
        if(bitmap != null )
        {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
