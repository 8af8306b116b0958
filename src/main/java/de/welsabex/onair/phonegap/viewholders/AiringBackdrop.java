/*
 * Binds a header model to the collapsing-toolbar backdrop of an airing detail screen. setModel
 * loads the primary image, with the alternative request as a fallback if it fails, then sets the
 * trailer button and both title views and wires two click handlers that forward to the detail
 * listener. All view lookups happen in the constructor, and only when a backdrop view exists;
 * without one, setModel does nothing. destroy cancels the image load and drops the model and
 * listener, after which the click handlers stop forwarding because they require a model.
 */
package de.welsabex.onair.phonegap.viewholders;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.welsabex.onair.phonegap.GlideApp;
import de.welsabex.onair.phonegap.GlideRequest;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.daos.ImageRequest;
import de.welsabex.onair.phonegap.fragments.AiringDetailsFragment;
import de.welsabex.onair.phonegap.helpers.LogoScaleDown;
import de.welsabex.tollo.ui.glide.CropXY;
import de.welsabex.tollo.ui.glide.VibrantImageLayoutTarget;
import de.welsabex.tollo.ui.glide.VibrantSwatchBitmap;

import io.welsabex.framework.widget.ParallaxToolbarLayout;

public class AiringBackdrop {
    private AiringDetailsFragment.OnDetailItemSelectedListener mDetailItemSelectedListener;
    private ParallaxToolbarLayout mCollapsingToolbarLayout;
    private View mBackdrop;
    private ViewGroup mTitleBackground;
    private ImageView image;
    private ImageButton mTrailer;
    private TextView mFloatingTitle;
    private DefaultBindableModel.AiringHeaderBindableModel mModel;

    public AiringBackdrop(AiringDetailsFragment.OnDetailItemSelectedListener onDetailItemSelectedListener,View view) {
        mDetailItemSelectedListener = onDetailItemSelectedListener;
        // Layouts without a backdrop view leave every view field null, and setModel then skips all
        // work because it checks mBackdrop first.
        mBackdrop = view.findViewById(R.id.backdrop);
        if(mBackdrop != null) {
            mCollapsingToolbarLayout = (ParallaxToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
            image = mBackdrop.findViewById(R.id.image);
            mTrailer = mBackdrop.findViewById(R.id.trailer);
            mTitleBackground = view.findViewById(R.id.parallax_toolbar_floating_toolbar);
            mFloatingTitle = view.findViewById(R.id.parallax_toolbar_floating_toolbar_title);
            mTitleBackground.setAlpha(0.9f);
        }
    }

    public void setModel(DefaultBindableModel.AiringHeaderBindableModel model){
        if(mBackdrop != null) {
            mModel = model;
            loadImage(model.getImageRequest(),model.getAlternativeRequest());
            // The trailer button is hidden when the model's url is null or empty, the same test
            // the click handler repeats.
            mTrailer.setVisibility(TextUtils.isEmpty(model.getUrl()) ? View.GONE : View.VISIBLE);
            // The listener fields are assigned by field initializers, which Java runs before the
            // constructor body, so they are non-null by the time setModel attaches them.
            mTrailer.setOnClickListener(mTrailerViewClickedListener);
            mBackdrop.setOnClickListener(mImageClickedListener);
            mFloatingTitle.setText(model.getTitle());
            mCollapsingToolbarLayout.getToolbarTitle().setText(model.getTitle());
        }
    }

    public void destroy(){
        if (image != null) {
            // Clearing through the application context cancels any pending load and releases the
            // image without depending on the hosting activity's lifecycle.
            GlideApp.with(image.getContext().getApplicationContext()).clear(image);
        }
        image = null;
        mTrailer = null;
        mTitleBackground = null;
        mBackdrop = null;
        mCollapsingToolbarLayout = null;
        // With mModel null, both click handlers below ignore clicks that arrive after destroy.
        mModel = null;
        mDetailItemSelectedListener = null;
    }

    /**
     * When the trailer overlay graphic has been clicked we notify the listener about it.
     */
    private View.OnClickListener mTrailerViewClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The url is checked again at click time because the model can be replaced or cleared
            // after binding.
            if(mModel != null && !TextUtils.isEmpty(mModel.getUrl())) {
                mDetailItemSelectedListener.onWebLinkClicked(Uri.parse(mModel.getUrl()));
            }
        }
    };

    /**
     * When the backdrop image has been clicked we notify the listener about it.
     */
    private View.OnClickListener mImageClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A null or empty image list drops the click, so the listener only ever receives a
            // non-empty list.
            if(mModel != null && mModel.getImages() != null && !mModel.getImages().isEmpty()) {
                mDetailItemSelectedListener.onImageClicked(mModel.getImages());
            }
        }
    };

    private void loadImage(ImageRequest imageRequest, ImageRequest alternativeRequest) {
        if (imageRequest != null && !TextUtils.isEmpty(imageRequest.getFilename())) {
            // Logos get LogoScaleDown.transparent() and all other images get CropXY;
            // DiskCacheStrategy.ALL caches both the fetched data and the transformed result on
            // disk.
            GlideRequest<VibrantSwatchBitmap> request = GlideApp.with(image.getContext()).as(VibrantSwatchBitmap.class).load(imageRequest)
                    .transform(imageRequest.isLogo() ? LogoScaleDown.transparent() : CropXY.cropXY())
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            if(alternativeRequest != null){
                // The error builder is a complete second request for the alternative image with
                // its own logo or crop choice, and Glide starts it only when the primary load
                // fails.
                request = request.error(GlideApp.with(image.getContext()).as(VibrantSwatchBitmap.class).load(alternativeRequest)
                        .transform(alternativeRequest.isLogo() ? LogoScaleDown.transparent() : CropXY.cropXY())
                        .diskCacheStrategy(DiskCacheStrategy.ALL));
            }
            // The target receives the image view, the title background and the floating title,
            // plus the primary and white colors resolved to int values, so the title area is
            // handed to the same load that shows the image.
            request.into(new VibrantImageLayoutTarget(image, mTitleBackground, mFloatingTitle, image.getContext().getResources().getColor(R.color.primaryColor), image.getContext().getResources().getColor(R.color.white)));

        } else {
            // Without a usable filename, the previous image is cleared and the title background
            // falls back to the primary color, so nothing from an earlier model remains.
            GlideApp.with(image.getContext()).clear(image);
            mTitleBackground.setBackgroundResource(R.color.primaryColor);
        }
    }
}
