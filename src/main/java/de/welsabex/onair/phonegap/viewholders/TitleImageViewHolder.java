/*
 * Base row holding a title and an image view. Binding sets only the title and leaves the image
 * view untouched, so subclasses such as LinkViewHolder fill it in their own onBindView.
 */
package de.welsabex.onair.phonegap.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.welsabex.tollo.ui.recyclerView.ClickableViewHolder;

public class TitleImageViewHolder<T extends DefaultBindableModel> extends ClickableViewHolder<T> {

    @SuppressWarnings("WeakerAccess")
    protected TextView title;
    @SuppressWarnings("WeakerAccess")
    protected ImageView image;

    public TitleImageViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(de.welsabex.onair.phonegap.R.id.title);
        image = itemView.findViewById(de.welsabex.onair.phonegap.R.id.image);
    }

    @Override
    public void onBindView(T data) {
        title.setText(data.getTitle());
    }
}
