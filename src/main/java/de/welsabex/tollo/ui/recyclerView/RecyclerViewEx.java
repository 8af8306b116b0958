/*
 * Extends RecyclerView with an optional empty view that shows while there is no adapter or the
 * adapter has zero items, and is set to GONE otherwise. setAdapter moves a private observer from
 * the old adapter to the new one. Each change, insert or remove that the observer hears recomputes
 * the view's visibility, and setAdapter and setEmptyView do the same.
 */
package de.welsabex.tollo.ui.recyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that shows an empty view while its adapter is missing or has no items.
 */
public class RecyclerViewEx extends RecyclerView {

    private View mEmptyView;

    /**
     * Only full changes, inserts and removes can alter the item count, so the other callbacks keep
     * their defaults.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public RecyclerViewEx(Context context) {
        super(context);
    }

    public RecyclerViewEx(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEx(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The old adapter is unregistered first, so after it is replaced it no longer updates this
        // view.
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (mEmptyView != null) {
            Adapter adapter = getAdapter();
            mEmptyView.setVisibility(adapter == null || adapter.getItemCount() == 0 ? VISIBLE : GONE);
        }
    }
}
