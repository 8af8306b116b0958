/*
 * Glide target that puts a loaded PaletteBitmap's bitmap into an ImageView; its palette is not
 * used here.
 */
package de.welsabex.tollo.ui.glide;

import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

public class PaletteBitmapImageViewTarget extends ImageViewTarget<PaletteBitmap> {

    public PaletteBitmapImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(PaletteBitmap resource) {
        view.setImageBitmap(resource.getBitmap());
    }
}
