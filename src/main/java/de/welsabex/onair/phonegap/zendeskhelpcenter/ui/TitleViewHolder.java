/*
 * Row holder that writes a help-center model's Title into the layout's title TextView, with click
 * handling inherited from ClickableViewHolder.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter.ui;

import android.view.View;
import android.widget.TextView;

import de.welsabex.onair.phonegap.R;
import de.welsabex.tollo.ui.recyclerView.ClickableViewHolder;

public class TitleViewHolder<T extends HelpCenterBindableModel> extends ClickableViewHolder<T> {
    protected TextView title;

    public TitleViewHolder(View itemView) {
        super(itemView);
        // Looked up once per holder, so each later rebind only sets text.
        title = (TextView) itemView.findViewById(R.id.title);
    }

    @Override
    public void onBindView(T data) {
        title.setText(data.Title);
    }
}
