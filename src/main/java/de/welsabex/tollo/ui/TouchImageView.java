/*
 * Keeps one Matrix as the image transform and mZoom as the zoom relative to the fitted state. On
 * each new drawable and each size change, fitImage rebuilds the matrix from the drawable and view
 * sizes and resets mZoom to 1. zoomTo scales about a focus point and a scroll translates the
 * matrix. Both then call applyMatrix, which reads the image bounds from the matrix values and
 * shifts the image back to a centred or edge-covering position. Every touch event goes to both the
 * scale detector and the gesture detector.
 */
package de.welsabex.tollo.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that fits its image and lets the user pinch or double-tap to zoom (up to the max zoom)
 * and pan inside the image bounds. A double tap on a zoomed image fits it again. Every new image
 * starts fitted, so it works as a Glide target.
 */
public class TouchImageView extends AppCompatImageView {

    private Matrix mMatrix;
    /**
     * Scratch buffer for Matrix.getValues, reused on every bounds check.
     */
    private final float[] mValues = new float[9];
    private float mMaxZoom = 3f;
    /**
     * Kept between 1 and mMaxZoom by zoomTo. At 1 the image is fitted, and scrolling moves it only
     * above 1.
     */
    private float mZoom = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMatrix = new Matrix();
        // The MATRIX scale type makes the view draw with the matrix given to setImageMatrix
        // instead of its own scaling.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor covers only the change since the last event, so multiplying it
                // into mZoom builds up the total zoom.
                zoomTo(mZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mZoom > 1f) {
                    // The distances are measured from the previous scroll event to this one, so
                    // negating them moves the image with the finger.
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mZoom > 1f) {
                    fitImage();
                } else {
                    // A double tap on a fitted image zooms to 3, or to mMaxZoom if that is lower:
                    // with a max of 2 it goes to 2.
                    zoomTo(Math.min(3f, mMaxZoom), e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap arrives only after the double-tap timeout, so the click
                // listener does not fire on the first tap of a double tap.
                return performClick();
            }
        });
        fitImage();
    }

    public void setMaxZoom(float maxZoom) {
        // Values below 1 become 1, which turns zooming off. Lowering the max does not shrink the
        // current zoom until the next zoomTo.
        mMaxZoom = Math.max(1f, maxZoom);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every drawable starts fitted, for example a Glide placeholder followed by the loaded
        // image.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the first layout the width and height are 0 and fitImage only resets the matrix,
        // so the image is fitted here once the size is known.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * A zoomed image claims horizontal drags until its edge is reached, so a ViewPager only pages
     * from there.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF bounds = imageBounds();
        if (bounds == null || mZoom <= 1f) {
            return false;
        }
        // The 1 px margin absorbs rounding. Example: with left at -0.5, a drag in the negative
        // direction is not claimed, so a ViewPager can page.
        return direction < 0 ? bounds.left < -1f : bounds.right > getWidth() + 1f;
    }

    private void fitImage() {
        // Called from the super constructor before the fields exist.
        if (mMatrix == null) {
            return;
        }
        mZoom = 1f;
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            // CENTER scales uniformly to fit inside the view and centres the result. Example: a
            // 200x100 image in a 400x400 view is scaled by 2 to 400x200 and placed at top 100.
            mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        } else {
            // Until a drawable and a view size exist, the identity matrix draws the image unscaled
            // at the top left.
            mMatrix.reset();
        }
        setImageMatrix(mMatrix);
    }

    private void zoomTo(float zoom, float focusX, float focusY) {
        // The factor is taken against the current zoom, so the matrix scale stays mZoom times the
        // fitted scale. Example: at mZoom 2, a request for 5 with max 3 gives newZoom 3 and factor
        // 1.5.
        float newZoom = Math.max(1f, Math.min(mMaxZoom, zoom));
        float factor = newZoom / mZoom;
        mZoom = newZoom;
        mMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    @Nullable
    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        mMatrix.getValues(mValues);
        float left = mValues[Matrix.MTRANS_X];
        float top = mValues[Matrix.MTRANS_Y];
        // The matrix is only ever scaled and translated here, so the scale and translation values
        // give the image rectangle directly.
        return new RectF(left, top, left + drawable.getIntrinsicWidth() * mValues[Matrix.MSCALE_X],
                top + drawable.getIntrinsicHeight() * mValues[Matrix.MSCALE_Y]);
    }

    /**
     * Centres the image on an axis where it is smaller than the view, and otherwise keeps the view
     * covered by it.
     */
    private void applyMatrix() {
        RectF bounds = imageBounds();
        if (bounds != null) {
            // Each axis is corrected on its own, so an image can be centred vertically while
            // covering the width.
            mMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                    correction(bounds.top, bounds.bottom, getHeight()));
        }
        setImageMatrix(mMatrix);
    }

    private static float correction(float start, float end, float size) {
        if (end - start <= size) {
            // An image no wider than the view is centred. Example: view 400, image from 50 to 250,
            // so the shift is (400-200)/2-50 = 50 and the image moves to 100..300.
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            // A gap at the start is closed by moving the image's edge back to 0.
            return -start;
        }
        // A gap at the end is closed by shifting by size-end; an image that already covers the
        // view needs no shift, so 0.
        return end < size ? size - end : 0f;
    }
}
