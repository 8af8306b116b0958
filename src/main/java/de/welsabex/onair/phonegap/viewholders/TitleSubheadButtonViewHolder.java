/*
 * Row with a title, an optional subhead and an image button that reports taps on the bound item. A
 * listener set through setOnButtonClickListener enables the button. Each tap first calls the
 * onButtonClicked hook, so that subclasses can change the item, and then passes the item to the
 * listener.
 */
package de.welsabex.onair.phonegap.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import de.welsabex.tollo.ui.ItemClickedListener;
import de.welsabex.tollo.ui.recyclerView.ViewHolderBase;

public class TitleSubheadButtonViewHolder<T extends DefaultBindableModel> extends ViewHolderBase<T> implements View.OnClickListener {

    @SuppressWarnings("WeakerAccess")
    protected TextView title;
    @SuppressWarnings("WeakerAccess")
    protected TextView subhead;
    @SuppressWarnings("WeakerAccess")
    protected ImageButton button;

    private ItemClickedListener<T> mClickedListener;


    public TitleSubheadButtonViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(de.welsabex.onair.phonegap.R.id.title);
        subhead = itemView.findViewById(de.welsabex.onair.phonegap.R.id.subhead);
        button = itemView.findViewById(de.welsabex.onair.phonegap.R.id.button);
    }

    @Override
    public void onBindView(T data) {
        title.setText(data.getTitle());
        // Visibility is decided from emptiness first. The text is still set in both cases, so a
        // hidden subhead never keeps text from an earlier binding.
        subhead.setVisibility(TextUtils.isEmpty(data.getSubhead()) ? View.GONE : View.VISIBLE);
        subhead.setText(data.getSubhead());
    }

    public void setOnButtonClickListener(ItemClickedListener<T> listener) {
        mClickedListener = listener;
        // Null detaches the button's click handler entirely, so taps then do nothing.
        button.setOnClickListener(mClickedListener != null ? this : null);
    }

    @Override
    public void onClick(View v) {
        if (mClickedListener != null) {
            // The hook runs before the listener, so the listener receives the item with any change
            // already applied; ReminderViewHolder depends on this order.
            onButtonClicked(getItem());
            mClickedListener.onItemClick(getItem());
        }
    }

    protected void onButtonClicked(T data) {
        // Do nothing here but let implementing ViewHolders perform some logic.
    }
}
