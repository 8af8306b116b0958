package de.welsabex.tollo.ui.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

public class Utils {

    /**
     * Dithering and bitmap filtering give smoother scaled output.
     */
    public static final int PAINT_FLAGS = Paint.DITHER_FLAG|Paint.FILTER_BITMAP_FLAG;

    /**
     * Center-crops the bitmap to the given size, shifting the crop by the given offset factors.
     */
    public static Bitmap cropXY(Bitmap recycled, Bitmap toCrop, int width,
                                         int height, float xOffsetFactor, float yOffsetFactor) {

        if (toCrop == null) {
            return null;
        } else if (toCrop.getWidth() == width && toCrop.getHeight() == height) {
            return toCrop;
        }
        final float scale;
        float dx, dy;
        Matrix m = new Matrix();
        // Compares aspect ratios without division. A source that is wider is scaled to the height
        // and cropped at the sides; otherwise it is scaled to the width and cropped top and
        // bottom. E.g. 200x100 into 100x100 gives scale 1 and dx -50.
        if (toCrop.getWidth()*height > toCrop.getHeight()*width) {
            scale = (float) height / (float) toCrop.getHeight();
            dx = (width - toCrop.getWidth() * scale) * 0.5f;
            dy = 0;
        } else {
            scale = (float) width / (float) toCrop.getWidth();
            dx = 0;
            dy = (height - toCrop.getHeight() * scale) * 0.5f;
        }

        // Shift both offsets by their offset factors.
        dy += yOffsetFactor * dy;
        dx += xOffsetFactor * dx;

        m.setScale(scale, scale);
        // Offsets are rounded to whole pixels. E.g. 100x200 into 100x100 gives dy -50; a
        // yOffsetFactor of -0.25 makes it -37.5, translated as -37, so more of the top shows.
        m.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        Bitmap result = recycled;
        if (result == null) {
            // A new bitmap is made only when no recycled one is passed.
            result = Bitmap.createBitmap(width, height, getSafeConfig(toCrop));
        }

        // We don't add or remove alpha, so keep the alpha setting of the Bitmap we were given.
        TransformationUtils.setAlpha(toCrop, result);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(PAINT_FLAGS);
        canvas.drawBitmap(toCrop, m, paint);

        return result;
    }

    private static Bitmap.Config getSafeConfig(Bitmap bitmap) {
        // getConfig can be null for some bitmaps, so ARGB_8888 is used then.
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

    /**
     * Draws the source scaled into a newWidth x newHeight box centered on an outWidth x outHeight bitmap.
     */
    public static Bitmap scaleDown(Bitmap source, BitmapPool pool, int outWidth, int outHeight, int newWidth, int newHeight, int color) {

        float sourceRatio;
        Rect inRect;

        sourceRatio = (float) source.getWidth() / (float) source.getHeight();
        // Keeps the source ratio inside newWidth x newHeight. E.g. a 200x100 source in an 80x80
        // box gives an 80x40 rect.
        if (sourceRatio > ((float) newWidth / (float) newHeight)) {
            // source is wider: fill the width
            inRect = new Rect(0, 0, newWidth, (int)(newWidth / sourceRatio));
        }
        else {
            // source is taller: fill the height
            inRect = new Rect(0, 0, (int)(newHeight * sourceRatio), newHeight);
        }

        // Centers the rect in the output, e.g. 80x40 in 100x100 is placed at (10, 30).
        inRect.offsetTo((outWidth - inRect.width())/2, (outHeight - inRect.height()) / 2);

        Bitmap.Config config;
        // A color of 0 means transparent, so ARGB_8888 keeps the border see-through. Any other
        // color fills an opaque RGB_565 bitmap.
        if( color == 0 )
        {
            config = Bitmap.Config.ARGB_8888;
        } else {
            config = Bitmap.Config.RGB_565;
        }

        Bitmap dest = pool.get(outWidth, outHeight, config);
        Canvas canvas = new Canvas(dest);

        if( color != 0 )
        {
            canvas.drawColor(color);
        }

        Paint paint = new Paint(PAINT_FLAGS);
        canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()), inRect, paint);

        return dest;
    }
}
