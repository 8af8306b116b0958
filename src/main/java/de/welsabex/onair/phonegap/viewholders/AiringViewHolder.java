/*
 * Binds one airing row: title, subhead, an image with a primary request and an alternative
 * fallback, and a progress bar. The progress bar receives start, end and the current time, all as
 * epoch seconds.
 */
package de.welsabex.onair.phonegap.viewholders;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.welsabex.onair.phonegap.GlideApp;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.controls.SimpleProgress;
import de.welsabex.onair.phonegap.daos.ImageRequest;
import de.welsabex.onair.phonegap.helpers.LogoScaleDown;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel.AiringBindableModel;
import de.welsabex.tollo.ui.glide.CropXY;
import de.welsabex.tollo.ui.recyclerView.ClickableViewHolder;

import org.threeten.bp.ZonedDateTime;

public class AiringViewHolder extends ClickableViewHolder<AiringBindableModel> {
    protected TextView title;
    protected TextView subhead;
    protected ImageView image;
    protected SimpleProgress progress;

    public AiringViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        subhead = itemView.findViewById(R.id.subhead);
        image = itemView.findViewById(R.id.image);
        progress = itemView.findViewById(R.id.progress);
    }

    @Override
    public void onBindView(AiringBindableModel model) {
        title.setText(model.getTitle());
        subhead.setText(model.getSubhead());
        loadImage(model.getImageRequest(),model.getAlternativeRequest());
        // The current time is read only when the row is bound; start and end must be non-null, or
        // toEpochSecond throws.
        progress.setValue(model.getStart().toEpochSecond(), model.getEnd().toEpochSecond(),ZonedDateTime.now().toEpochSecond());
    }

    private void loadImage(ImageRequest imageRequest, ImageRequest alternativeRequest) {
        if (imageRequest != null && !TextUtils.isEmpty(imageRequest.getFilename())) {
            // Uses the same logo or crop choice and disk caching as the header, but loads a plain
            // Drawable straight into the image view with no color extraction.
            RequestBuilder<Drawable> request = GlideApp.with(itemView.getContext()).load(imageRequest)
                    .transform(imageRequest.isLogo() ? LogoScaleDown.transparent() : CropXY.cropXY())
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            if(alternativeRequest != null){
                request.error(GlideApp.with(itemView.getContext()).load(alternativeRequest)
                        .transform(alternativeRequest.isLogo() ? LogoScaleDown.transparent() : CropXY.cropXY())
                        .diskCacheStrategy(DiskCacheStrategy.ALL));
            }
            request.into(image);
        } else {
            // When the new model has no filename, clearing removes the recycled row's previous
            // image and cancels its pending load.
            GlideApp.with(itemView.getContext()).clear(image);
        }
    }
}
