package de.welsabex.onair.phonegap.ads.gam

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAdView
import de.welsabex.onair.phonegap.GlideApp
import de.welsabex.onair.phonegap.R

/**
 * The native listing ad: image, headline, body and call to action, as ad_item_native_listing_gam
 * lays them out.
 */
class GamNativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NativeAdView(context, attrs), IGamNativeAdView {

    override val headlineViewForRegister: View
        get() = findViewById<TextView>(R.id.gam_native_ad_headline)
    override val imageViewForRegister: View
        get() = findViewById<ImageView>(R.id.gam_native_ad_image)
    override val bodyViewForRegister: View
        get() = findViewById<TextView>(R.id.gam_native_ad_body)
    override val callToActionViewForRegister: Button
        get() = findViewById(R.id.gam_native_ad_call_to_action)

    override fun setNativeAdData(data: GamNativeAdData?) {
        (headlineViewForRegister as TextView).text = data?.getAdTitle()
        (bodyViewForRegister as TextView).text = data?.getAdBody()
        data?.callToActionString?.let { callToActionViewForRegister.text = it }
        val image = imageViewForRegister as ImageView
        data?.getAdImageUrl()?.let { GlideApp.with(context).load(it).centerCrop().into(image) } ?: image.setImageDrawable(null)
    }

    /**
     * A static native ad has nothing that runs while it is shown.
     */
    override fun pauseAd() {
    }

    override fun resumeAd() {
    }

    override fun destroyAd() {
        GlideApp.with(context).clear(imageViewForRegister)
        setNativeAdData(null)
    }
}
