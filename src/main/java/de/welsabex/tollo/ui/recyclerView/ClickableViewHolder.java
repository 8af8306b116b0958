/*
 * A ViewHolderBase that turns taps on its whole item view into ItemClickedListener calls with the
 * bound item.
 */
package de.welsabex.tollo.ui.recyclerView;

import android.view.View;

import de.welsabex.tollo.ui.ItemClickedListener;

public abstract class ClickableViewHolder<T extends BindableModel> extends ViewHolderBase<T> {

    private ItemClickedListener<T> mListener;

    public ClickableViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener and the item are both read when the click happens, so a listener
                // set later and the most recently bound item are used.
                if (mListener != null) {
                    mListener.onItemClick(getItem());
                }
            }
        });
    }

    /**
     * A null listener makes clicks on the item do nothing.
     */
    public void setOnClickListener(ItemClickedListener<T> listener) {
        mListener = listener;
    }
}
