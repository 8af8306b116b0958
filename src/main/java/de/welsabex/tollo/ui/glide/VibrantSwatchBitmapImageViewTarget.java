/*
 * Glide target that shows a VibrantSwatchBitmap's drawable in an ImageView.
 */
package de.welsabex.tollo.ui.glide;

import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

public class VibrantSwatchBitmapImageViewTarget extends ImageViewTarget<VibrantSwatchBitmap> {

    public VibrantSwatchBitmapImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(VibrantSwatchBitmap resource) {
        // A null resource clears the image instead of throwing.
        view.setImageDrawable(resource != null ? resource.getDrawable() : null);
    }
}
