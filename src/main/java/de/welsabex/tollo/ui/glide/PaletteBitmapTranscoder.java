/*
 * Turns a decoded Bitmap resource into a PaletteBitmap by generating a Palette from that same
 * bitmap, then wraps it in a resource that returns the bitmap to the Glide pool on recycle.
 */
package de.welsabex.tollo.ui.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public class PaletteBitmapTranscoder implements ResourceTranscoder<Bitmap, PaletteBitmap> {
    private final BitmapPool mBitmapPool;

    public PaletteBitmapTranscoder(Context context) {
        // Uses the app-wide Glide bitmap pool.
        this(Glide.get(context).getBitmapPool());
    }

    public PaletteBitmapTranscoder(BitmapPool bitmapPool) {
        mBitmapPool = bitmapPool;
    }

    @Override
    public Resource<PaletteBitmap> transcode(Resource<Bitmap> toTranscode, Options options) {
        // Palette.generate() runs synchronously on the calling thread, and the same bitmap is both
        // analysed and kept for display.
        PaletteBitmap result = new PaletteBitmap(toTranscode.get(), Palette.from(toTranscode.get()).generate());
        return new PaletteBitmapResource(result, mBitmapPool);
    }
}
