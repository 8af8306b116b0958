package de.welsabex.onair.phonegap;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's request options type, as GlideRequests stores its defaults.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
