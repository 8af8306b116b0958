/*
 * Shows the airing detail header row: a title, an image with a fallback request, and a trailer
 * button that is visible only when the model has a url. When the image loads, the title's text and
 * background colors come from the loaded swatch bitmap; when there is no image, white text on the
 * primary color is used instead. The trailer button is wired only through
 * setOnTrailerClickedListener, which the detail factory calls right after construction.
 */
package de.welsabex.onair.phonegap.viewholders;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.transition.Transition;

import de.welsabex.onair.phonegap.GlideApp;
import de.welsabex.onair.phonegap.GlideRequest;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.daos.ImageRequest;
import de.welsabex.onair.phonegap.helpers.LogoScaleDown;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel.AiringHeaderBindableModel;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel.LinkBindableModel;
import de.welsabex.tollo.ui.ItemClickedListener;
import de.welsabex.tollo.ui.glide.CropXY;
import de.welsabex.tollo.ui.glide.VibrantSwatchBitmap;
import de.welsabex.tollo.ui.glide.VibrantSwatchBitmapImageViewTarget;
import de.welsabex.tollo.ui.recyclerView.ClickableViewHolder;

/**
 * The ViewHolder for the airing detail header with image, title and trailer button.
 */
public class AiringDetailsHeaderViewHolder extends ClickableViewHolder<AiringHeaderBindableModel> {
    protected TextView title;
    protected ImageView image;
    protected ImageButton trailer;
    protected FrameLayout titleBackground;
    /**
     * Receives the bound header model itself when the trailer is clicked; it stays null until
     * setOnTrailerClickedListener runs.
     */
    private ItemClickedListener<LinkBindableModel> mTrailerClickedListener;


    public AiringDetailsHeaderViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        image = itemView.findViewById(R.id.image);
        trailer = itemView.findViewById(R.id.trailer);
        titleBackground = itemView.findViewById(R.id.textBackground);
    }

    public void setOnTrailerClickedListener(ItemClickedListener<LinkBindableModel> onTrailerClickedListener) {
        mTrailerClickedListener = onTrailerClickedListener;
        // The button's OnClickListener is attached only here, so a holder never given a trailer
        // listener has a trailer button that does nothing.
        trailer.setOnClickListener(mTrailerViewClickedListener);
    }

    @Override
    public void onBindView(AiringHeaderBindableModel model) {
        title.setText(model.getTitle());
        // Runs on every bind; into() on the same view makes Glide cancel any request still pending
        // from the previous model.
        loadImage(model.getImageRequest(),model.getAlternativeRequest());
        trailer.setVisibility(TextUtils.isEmpty(model.getUrl()) ? View.GONE : View.VISIBLE);
    }

    /**
     * When the trailer overlay graphic has been clicked we notify the listener about it.
     */
    private View.OnClickListener mTrailerViewClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // getItem() returns the currently bound model, so the url is checked against what the
            // row shows now, not what it showed when the listener was attached.
            if(mTrailerClickedListener != null && !TextUtils.isEmpty(getItem().getUrl())) {
                mTrailerClickedListener.onItemClick(getItem());
            }
        }
    };

    private void loadImage(ImageRequest imageRequest, ImageRequest alternativeRequest) {
        if (imageRequest != null && !TextUtils.isEmpty(imageRequest.getFilename())) {
            GlideRequest<VibrantSwatchBitmap> request = GlideApp.with(image.getContext()).as(VibrantSwatchBitmap.class).load(imageRequest)
                    .transform(imageRequest.isLogo() ? LogoScaleDown.transparent() : CropXY.cropXY())
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            if(alternativeRequest != null){
                // The alternative image is tried only when the primary load fails, with its own
                // logo or crop choice.
                request.error(GlideApp.with(image.getContext()).as(VibrantSwatchBitmap.class).load(alternativeRequest)
                        .transform(alternativeRequest.isLogo() ? LogoScaleDown.transparent() : CropXY.cropXY())
                        .diskCacheStrategy(DiskCacheStrategy.ALL));
            }
            request.into(new VibrantSwatchBitmapImageViewTarget(image) {
                @Override
                public void onResourceReady(VibrantSwatchBitmap bitmap, Transition<? super VibrantSwatchBitmap> transition) {
                    // super displays the bitmap, then the title text and its background are
                    // recolored from colors carried by the bitmap.
                    super.onResourceReady(bitmap, transition);
                    title.setTextColor(bitmap.getTextColor());
                    titleBackground.setBackgroundColor(bitmap.getBackgroundColor());
                    // Alpha is set on both branches, so every bound row ends at 0.9 whichever path
                    // it took.
                    titleBackground.setAlpha(0.9f);
                }
            });

        } else {
            // Rows are recycled, so this branch resets the image and any colors an earlier model's
            // swatch left behind.
            GlideApp.with(image.getContext()).clear(image);
            title.setTextColor(Color.WHITE);
            titleBackground.setAlpha(0.9f);
            titleBackground.setBackgroundResource(R.color.primaryColor);
        }
    }
}
