/*
 * Describes an image to load, either a logo kept by its plain filename or a default image whose
 * filename becomes a format template.
 */
package de.welsabex.onair.phonegap.daos;

import android.text.TextUtils;

public class ImageRequest {
    public static final int TYPE_DEFAULT_IMAGE = 0;
    public static final int TYPE_LOGO = 1;
    private String mFilename;
    private int mType;

    private ImageRequest(String filename, int type) {
        mFilename = filename;
        mType = type;
    }

    public static ImageRequest createLogoRequest(String filename) {
        return new ImageRequest(filename, TYPE_LOGO);
    }

    public static ImageRequest createImageRequest(String filename) {
        return createImageRequest(filename, null);
    }

    public static ImageRequest createImageRequest(String filename, String additional) {
        // Only the doubled %% survive as %s and %d, so for filename "a.jpg" and additional "q=1"
        // the result is "%sa.jpg&q=1&width=%d", and later formatting fills in the prefix and the
        // width. An empty or null additional adds nothing.
        return new ImageRequest(String.format("%%s%s%s&width=%%d", filename, TextUtils.isEmpty(additional) ? "" : "&" + additional), TYPE_DEFAULT_IMAGE);
    }

    public String getFilename() {
        return mFilename;
    }

    public boolean isLogo() {
        // Any type above 0 counts, and only TYPE_LOGO is above 0.
        return mType > 0;
    }

    @Override
    public String toString() {
        return "ImageRequest{" +
                "mFilename='" + mFilename + '\'' +
                ", mType=" + mType +
                '}';
    }
}
