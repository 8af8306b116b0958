/*
 * Binds a participant row: title and subhead text plus an image that Glide crops to a circle. The
 * subhead is set even when it is empty, and no image load starts when the model has no request.
 */
package de.welsabex.onair.phonegap.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.welsabex.onair.phonegap.GlideApp;
import de.welsabex.tollo.ui.recyclerView.ClickableViewHolder;

public class ParticipantViewHolder<T extends DefaultBindableModel> extends ClickableViewHolder<T> {

    @SuppressWarnings("WeakerAccess")
    protected TextView title;

    @SuppressWarnings("WeakerAccess")
    protected TextView subhead;

    @SuppressWarnings("WeakerAccess")
    protected ImageView image;

    public ParticipantViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(de.welsabex.onair.phonegap.R.id.title);
        subhead = itemView.findViewById(de.welsabex.onair.phonegap.R.id.subhead);
        image = itemView.findViewById(de.welsabex.onair.phonegap.R.id.image);
    }

    @Override
    public void onBindView(T data) {
        title.setText(data.getTitle());
        subhead.setText(data.getSubhead());
        if (data.getImageRequest() != null) {
            // circleCrop crops the image to a centered square and masks it as a circle.
            // DiskCacheStrategy.ALL keeps both the source data and the transformed result on disk.
            GlideApp.with(itemView.getContext())
                    .load(data.getImageRequest())
                    .circleCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image);
        }
    }
}
