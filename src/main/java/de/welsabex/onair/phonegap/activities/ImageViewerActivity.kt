/*
 * Full-screen image viewer that wraps a single ImageViewerFragment. createIntent packs the image
 * URLs into one semicolon-joined string and, optionally, keywords into a flat string array.
 * onCreate unpacks both and hands them to the fragment. The Back key is routed through the
 * fragment first.
 */
package de.welsabex.onair.phonegap.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import de.welsabex.onair.phonegap.R
import de.welsabex.onair.phonegap.fragments.ImageViewerFragment

/**
 * Activity to view images in fullscreen.
 *
 */
class ImageViewerActivity : AppCompatActivity() {
    private var fragment: ImageViewerFragment? = null
    /**
     * {@inheritDoc}
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_viewer)
        // After recreation the restored fragment is found here and reused, so a new one is only
        // built when none exists.
        fragment = supportFragmentManager.findFragmentById(R.id.container) as ImageViewerFragment?
        if (fragment == null) {
            val bundle = intent?.extras
            // The string arrives in the form built by createIntent, for example "a.jpg;b.jpg".
            val images =
                bundle?.getString("images")
            // Keys and values alternate in this array, and it is null when the single-list
            // createIntent was used.
            val keywords = bundle?.getStringArray("keywords")
            fragment = ImageViewerFragment.newInstance(images, keywords)
            val t = supportFragmentManager.beginTransaction()
            t.add(R.id.container, (fragment)!!).commit()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    /**
     * Calls super.onBackPressed() only if the fragment's onBackPressed() returns true.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (fragment != null && fragment!!.onBackPressed()) {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Creates an intent to start the [ImageViewerActivity]
         *
         * @param imageUrls List of image URLs
         * @param parent caller activity
         * @return intent to start the activity
         */
        fun createIntent(imageUrls: List<String?>, parent: Activity): Intent {
            val result = Intent()
            result.putExtra(
                "ParentClassName",
                parent::class.java.name
            )
            // For example, ["x.png", "y.png"] becomes "x.png;y.png".
            result.putExtra(
                "images",
                TextUtils.join(";", imageUrls)
            )
            result.setClass(parent, ImageViewerActivity::class.java)
            return result
        }

        fun createIntent(
            imageUrls: List<String>, keywords: Map<String, String>,
            parent: Activity
        ): Intent {
            val result = Intent()
            result.putExtra(
                "ParentClassName",
                parent::class.java.name
            )
            result.putExtra(
                "images",
                TextUtils.join(";", imageUrls)
            )
            // The map is flattened into pairs, so {"k1"="v1", "k2"="v2"} gives ["k1", "v1", "k2",
            // "v2"] in the map's iteration order.
            val kw = ArrayList<String>()
            for ((key, value) in keywords) {
                kw.add(key)
                kw.add(value)
            }
            result.putExtra(
                "keywords",
                kw.toTypedArray()
            )
            result.setClass(parent, ImageViewerActivity::class.java)
            return result
        }
    }
}
