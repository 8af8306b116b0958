/*
 * Leaves orientation to subclasses: setOffset chooses where the divider space goes and drawDivider
 * where the line is drawn. getItemOffsets reserves space only for items that show a divider and
 * only when the size is positive. onDrawOver paints over the children after they are drawn,
 * recolouring one Paint per item from the ColorProvider or the fixed colour. Settings come from a
 * self-typed Builder, so subclass builders keep their own methods in a chain.
 */
package de.welsabex.tollo.ui.recyclerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider of a fixed size after each item. Size 0 draws a 1 px line over the edge of the item
 * without reserving space. Without a VisibilityProvider every item gets a divider.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    public interface VisibilityProvider {
        boolean isDividerVisible(int position, RecyclerView parent);
    }

    public interface ColorProvider {
        int dividerColor(int position, RecyclerView parent);
    }

    protected final int mSize;
    private final int mColor;
    private final ColorProvider mColorProvider;
    private final VisibilityProvider mVisibilityProvider;
    /**
     * A single Paint is shared by all draws; its colour is set again before each divider.
     */
    private final Paint mPaint = new Paint();

    protected FlexibleDividerDecoration(Builder<?> builder) {
        mSize = builder.mSize;
        mColor = builder.mColor;
        mColorProvider = builder.mColorProvider;
        mVisibilityProvider = builder.mVisibilityProvider;
    }

    /** Reserves the divider space in outRect. */
    protected abstract void setOffset(Rect outRect);

    /** Draws the divider of child, a 1 px line inside its edge when mSize is 0. */
    protected abstract void drawDivider(Canvas canvas, View child, Paint paint);

    private boolean isVisible(int position, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // getChildAdapterPosition gives NO_POSITION for a view that has no current adapter
        // position, for example one being removed, so that view gets no divider; the upper bound
        // rejects positions beyond the current count.
        if (position == RecyclerView.NO_POSITION || adapter == null || position >= adapter.getItemCount()) {
            return false;
        }
        return mVisibilityProvider == null || mVisibilityProvider.isDividerVisible(position, parent);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The rect is emptied first, so a hidden divider or size 0 reserves no space.
        outRect.setEmpty();
        if (mSize > 0 && isVisible(parent.getChildAdapterPosition(view), parent)) {
            setOffset(outRect);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only attached children are visited, so dividers are drawn just for the rows on screen.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (isVisible(position, parent)) {
                // A ColorProvider takes precedence over the fixed colour and can give each
                // position its own colour.
                mPaint.setColor(mColorProvider != null ? mColorProvider.dividerColor(position, parent) : mColor);
                drawDivider(c, child, mPaint);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        /**
         * The default of 0 gives the 1 px line without reserved space.
         */
        private int mSize;
        private int mColor = Color.LTGRAY;
        private ColorProvider mColorProvider;
        private VisibilityProvider mVisibilityProvider;

        protected Builder(Context context) {
        }

        public B size(int size) {
            mSize = size;
            return (B) this;
        }

        public B color(int color) {
            mColor = color;
            return (B) this;
        }

        public B colorProvider(ColorProvider provider) {
            mColorProvider = provider;
            return (B) this;
        }

        public B visibilityProvider(VisibilityProvider provider) {
            mVisibilityProvider = provider;
            return (B) this;
        }
    }
}
