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
        outRect.bottom = mSize;
    }

    @Override
    protected void drawDivider(Canvas canvas, View child, Paint paint) {
        float left = child.getLeft() + child.getTranslationX();
        float right = child.getRight() + child.getTranslationX();
        float bottom = child.getBottom() + child.getTranslationY();
        if (mSize == 0) {
            canvas.drawLine(left, bottom - 1, right, bottom - 1, paint);
        } else {
            canvas.drawRect(left, bottom, right, bottom + mSize, paint);
        }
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
