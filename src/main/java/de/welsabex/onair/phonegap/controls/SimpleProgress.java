/*
 * A bar view whose measured height is the given fraction of the height offered by its parent, at
 * full width. setValue maps value into the range min to max: with min 0, max 200 and value 50 the
 * fraction is 0.25, so an offered height of 400 measures as 100. Values outside the range give 0,
 * and a fraction of 0 hides the view.
 */
package de.welsabex.onair.phonegap.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SimpleProgress extends View {

    private double mValue = 0;
    private long mMin = 0;
    private long mMax = 0;

    public SimpleProgress(Context context){
        this(context, null);
    }

    public SimpleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Scales the offered height by the stored fraction, truncated to whole pixels.
        int h = (int) (MeasureSpec.getSize(heightMeasureSpec) * mValue);
        setMeasuredDimension(w, h);
    }

    public void setValue(long min, long max, long value){

        mMax = max;
        mMin = min;

        if(value > max || value < min){
            mValue = 0;
        } else {
            mValue = (value - min) / (double)(mMax - mMin);
        }

        // Hides the bar at 0, including when value equals min, so an empty bar takes no visible
        // space.
        setVisibility((mValue <= 0 || mValue > 1) ? INVISIBLE : VISIBLE);

        requestLayout();
    }

    public double getValue(){
        return mValue;
    }
}
