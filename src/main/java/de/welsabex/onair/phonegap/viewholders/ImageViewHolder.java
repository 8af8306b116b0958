/*
 * Binds a model to a single image loaded with Glide, center-cropped to fill the view and cached on
 * disk in both original and transformed form. No load starts when the model has no image request,
 * and no text is bound.
 */
package de.welsabex.onair.phonegap.viewholders;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.welsabex.onair.phonegap.GlideApp;
import de.welsabex.tollo.ui.recyclerView.ClickableViewHolder;

public class ImageViewHolder<T extends DefaultBindableModel> extends ClickableViewHolder<T> {

    @SuppressWarnings("WeakerAccess")
    protected ImageView image;

    public ImageViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(de.welsabex.onair.phonegap.R.id.image);
    }

    @Override
    public void onBindView(T data) {
        if (data.getImageRequest() != null) {
            GlideApp.with(itemView.getContext())
                    .load(data.getImageRequest())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image);
        }
    }
}
