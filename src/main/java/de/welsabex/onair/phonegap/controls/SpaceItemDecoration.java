/*
 * Adds space between the items of a RecyclerView along one axis. The first item gets the start
 * margin, the last item gets the gap before it plus the end margin, and the items in between get
 * only the gap before them. With a gap of 8, start 16, end 16 and five items, item 0 gets 16
 * before it, items 1 to 3 get 8, and item 4 gets 8 before and 16 after.
 */
package de.welsabex.onair.phonegap.controls;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int mMarginBetween;
    private int mMarginStart;
    private int mMarginEnd;
    private boolean mHorizontal;

    public SpaceItemDecoration(int marginBetween, int marginStart, int marginEnd, boolean horizontal){

        mMarginBetween = marginBetween;
        mMarginStart = marginStart;
        mMarginEnd = marginEnd;
        mHorizontal = horizontal;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.ViewHolder vh = parent.getChildViewHolder(view);

        int pos = vh.getLayoutPosition();

        // When the start margin is 0, the first item falls through to the final branch and gets no
        // offset, because the gap branch requires pos > 0.
        if(mMarginStart > 0 && pos == 0){

            if(mHorizontal){
                outRect.set(mMarginStart, 0, 0, 0);
            } else {
                outRect.set(0, mMarginStart, 0, 0);
            }

        } else if (mMarginEnd > 0 && pos == state.getItemCount() - 1){

            if(mHorizontal){
                // A single item that is also the last gets no gap before it, only the end margin.
                outRect.set(pos > 0 ? mMarginBetween : 0, 0, mMarginEnd, 0);
            } else {
                outRect.set(0, pos > 0 ? mMarginBetween : 0, 0, mMarginEnd);
            }

        } else if(mMarginBetween > 0 && pos > 0) {

            if(mHorizontal){
                outRect.set(mMarginBetween, 0, 0, 0);
            } else {
                outRect.set(0, mMarginBetween, 0, 0);
            }

        } else {

            outRect.set(0, 0, 0, 0);

        }

    }
}
