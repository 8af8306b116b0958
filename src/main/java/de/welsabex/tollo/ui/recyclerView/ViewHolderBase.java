/*
 * Base view holder that keeps the model it was last bound to. Subclasses fill their views in
 * onBindView and can react to recycle, attach and detach through empty hooks.
 */
package de.welsabex.tollo.ui.recyclerView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ViewHolderBase<T extends BindableModel> extends RecyclerView.ViewHolder {

    /**
     * Null until the first bind.
     */
    private T mItem;

    public ViewHolderBase(View itemView) {
        super(itemView);
    }

    /**
     * The item is stored first, so getItem() already returns it inside onBindView.
     */
    final void bind(T item) {
        mItem = item;
        onBindView(item);
    }

    public abstract void onBindView(T item);

    public T getItem() {
        return mItem;
    }

    public void onViewRecycled() {
    }

    public void onViewAttachedToWindow() {
    }

    public void onViewDetachedFromWindow() {
    }
}
