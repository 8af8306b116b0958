/*
 * Draws a horizontal divider under each child view, sized by mSize from FlexibleDividerDecoration;
 * the Builder carries its settings into the private constructor.
 */
package de.welsabex.tollo.ui.recyclerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Divider below each item.
 */
public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    private HorizontalDividerItemDecoration(Builder builder) {
        super(builder);
    }

    @Override
    protected void setOffset(Rect outRect) {
        // Only the bottom inset is set, so mSize pixels are kept below each item and the other
        // edges stay as passed in.
        outRect.bottom = mSize;
    }

    @Override
    protected void drawDivider(Canvas canvas, View child, Paint paint) {
        // Translation is added so the divider moves with a child that is being animated or swiped.
        float left = child.getLeft() + child.getTranslationX();
        float right = child.getRight() + child.getTranslationX();
        float bottom = child.getBottom() + child.getTranslationY();
        // With mSize 0, a one-pixel strip is drawn inside the item's bottom edge: bottom 200 gives
        // 199 to 200. With mSize 4 the strip spans 200 to 204.
        canvas.drawRect(left, mSize == 0 ? bottom - 1 : bottom, right, bottom + mSize, paint);
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {
        public Builder(Context context) {
            super(context);
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
