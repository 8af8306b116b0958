/*
 * Draws a vertical divider at the right edge of each child view, mirroring the horizontal
 * decoration with mSize as the width; the Builder passes its settings to the private constructor.
 */
package de.welsabex.tollo.ui.recyclerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Divider right of each item.
 */
public class VerticalDividerItemDecoration extends FlexibleDividerDecoration {

    private VerticalDividerItemDecoration(Builder builder) {
        super(builder);
    }

    @Override
    protected void setOffset(Rect outRect) {
        // Only the right inset is set, so mSize pixels are reserved to the right of each item.
        outRect.right = mSize;
    }

    @Override
    protected void drawDivider(Canvas canvas, View child, Paint paint) {
        float top = child.getTop() + child.getTranslationY();
        float bottom = child.getBottom() + child.getTranslationY();
        float right = child.getRight() + child.getTranslationX();
        // With mSize 0, a one-pixel strip is drawn inside the right edge: right 300 gives 299 to
        // 300. With mSize 2 the strip spans 300 to 302.
        canvas.drawRect(mSize == 0 ? right - 1 : right, top, right + mSize, bottom, paint);
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {
        public Builder(Context context) {
            super(context);
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
