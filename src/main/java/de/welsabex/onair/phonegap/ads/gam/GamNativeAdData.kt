/*
 * Copies the displayable parts of a Google Mobile Ads NativeAd into plain fields. The private
 * constructor leaves createFromNativeAd as the only way to build an instance. It takes the
 * headline, body, call-to-action, the first usable image URI, the icon URI and the first AdChoices
 * drawable. The INativeAdData getters then read those fields, and equals and hashCode compare the
 * copied values, so two snapshots with identical content match.
 */
package de.welsabex.onair.phonegap.ads.gam

import android.graphics.drawable.Drawable
import android.text.TextUtils
import com.google.android.gms.ads.nativead.NativeAd
import de.welsabex.onair.phonegap.ads.INativeAdData

class GamNativeAdData private constructor() : INativeAdData {
    var title: String? = null
    var description: String? = null
    var callToActionString: String? = null
    var imageUrl: String? = null
    var iconUrl: String? = null
    var batchIconDrawable: Drawable? = null

    /**
     * TextUtils.equals treats two nulls as equal and compares text by content; the drawable is
     * compared with its own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is GamNativeAdData) return false
        return TextUtils.equals(title, other.title) && TextUtils.equals(description, other.description) &&
            TextUtils.equals(callToActionString, other.callToActionString) &&
            TextUtils.equals(imageUrl, other.imageUrl) && TextUtils.equals(iconUrl, other.iconUrl) &&
            batchIconDrawable == other.batchIconDrawable
    }

    /**
     * The nullable hashCode extension yields 0 for a null field, so unset fields hash the same way
     * that equals treats them, as matching nulls.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + callToActionString.hashCode()
        result = 31 * result + imageUrl.hashCode()
        result = 31 * result + iconUrl.hashCode()
        result = 31 * result + batchIconDrawable.hashCode()
        return result
    }

    override fun getAdTitle() = title

    override fun getAdBody() = description

    /**
     * Falls back to the icon URL when no main image had a URI, and returns null only when neither
     * was found.
     */
    override fun getAdImageUrl() = imageUrl ?: iconUrl

    override fun getAdExtraContent(): String? = null

    companion object {
        @JvmStatic
        fun createFromNativeAd(nativeAd: NativeAd): GamNativeAdData {
            return GamNativeAdData().apply {
                title = nativeAd.headline
                // Keeps the first image whose URI is non-null. For images [null, no-URI, A, B] the
                // loop skips two entries, sets A and stops.
                for (imageData in nativeAd.images) {
                    if (imageData != null && imageData.uri != null) {
                        imageUrl = imageData.uri.toString()
                    }
                    if (imageUrl != null) {
                        break
                    }
                }
                description = nativeAd.body
                if (nativeAd.icon != null && nativeAd.icon.uri != null) {
                    iconUrl = nativeAd.icon.uri.toString()
                }
                callToActionString = nativeAd.callToAction
                val adChoicesInfo = nativeAd.adChoicesInfo
                if (adChoicesInfo != null && adChoicesInfo.images != null) {
                    // Applies the same first-match rule to the AdChoices badge: the first image
                    // with a drawable wins and later ones are ignored.
                    for (image in adChoicesInfo.images) {
                        val adChoicesDrawable = image.drawable
                        if (adChoicesDrawable != null) {
                            batchIconDrawable = adChoicesDrawable
                        }
                        if (batchIconDrawable != null) {
                            break
                        }
                    }
                }
            }
        }
    }
}
