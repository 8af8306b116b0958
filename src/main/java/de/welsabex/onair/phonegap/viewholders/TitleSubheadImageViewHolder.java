/*
 * Binds a title, a subhead and an image that Glide loads with the CropXY transformation and full
 * disk caching. When the model also has an alternative request, it becomes Glide's error request,
 * so the alternative image is shown if the primary load fails. Without a primary request no load
 * starts at all, even if an alternative exists.
 */
package de.welsabex.onair.phonegap.viewholders;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.welsabex.onair.phonegap.GlideApp;
import de.welsabex.onair.phonegap.R;
import de.welsabex.tollo.ui.glide.CropXY;
import de.welsabex.tollo.ui.recyclerView.ClickableViewHolder;

public class TitleSubheadImageViewHolder<T extends DefaultBindableModel> extends ClickableViewHolder<T> {
    @SuppressWarnings("WeakerAccess")
    protected TextView title;
    @SuppressWarnings("WeakerAccess")
    protected TextView subhead;
    @SuppressWarnings("WeakerAccess")
    protected ImageView image;

    public TitleSubheadImageViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        subhead = itemView.findViewById(R.id.subhead);
        image = itemView.findViewById(R.id.image);
    }

    @Override
    public void onBindView(T data) {
        title.setText(data.getTitle());
        subhead.setText(data.getSubhead());
        if (data.getImageRequest() != null) {
            RequestBuilder<Drawable> builder = GlideApp.with(itemView.getContext())
                    .load(data.getImageRequest())
                    .transform(CropXY.cropXY())
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            if (data.getAlternativeRequest() != null) {
                // Glide starts this error request only after the primary load fails. It is built
                // without the CropXY transform, so the fallback image appears untransformed.
                builder = builder.error(
                        GlideApp.with(itemView.getContext())
                                .load(getItem().getAlternativeRequest())
                                .diskCacheStrategy(DiskCacheStrategy.ALL));
            }
            builder.into(image);
        }
    }

}
