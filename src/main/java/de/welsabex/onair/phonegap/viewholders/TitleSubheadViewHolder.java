/*
 * Plain two-line row that copies the model's title and subhead into their text views. Unlike
 * TitleSubheadButtonViewHolder, it sets the subhead even when empty and never hides it.
 */
package de.welsabex.onair.phonegap.viewholders;

import android.view.View;
import android.widget.TextView;

import de.welsabex.onair.phonegap.R;
import de.welsabex.tollo.ui.recyclerView.ClickableViewHolder;

public class TitleSubheadViewHolder<T extends DefaultBindableModel> extends ClickableViewHolder<T> {
    @SuppressWarnings("WeakerAccess")
    protected TextView title;
    @SuppressWarnings("WeakerAccess")
    protected TextView subhead;

    public TitleSubheadViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        subhead = itemView.findViewById(R.id.subhead);
    }

    @Override
    public void onBindView(T data) {
        title.setText(data.getTitle());
        subhead.setText(data.getSubhead());
    }

}
