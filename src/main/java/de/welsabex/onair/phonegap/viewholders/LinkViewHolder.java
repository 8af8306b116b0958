/*
 * Shows a link row: the title, plus a drawable set directly from the model's resource id instead
 * of being loaded through Glide.
 */
package de.welsabex.onair.phonegap.viewholders;

import android.view.View;

public class LinkViewHolder<T extends DefaultBindableModel.ResourceIdBindableModel> extends TitleImageViewHolder<T> {

    public LinkViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindView(T data) {
        super.title.setText(data.getTitle());
        image.setImageResource(data.mResId);
    }
}
