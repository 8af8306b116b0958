package de.evlator.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * FrameLayout that fades in on [show] and out on [hide]; with force the change is immediate.
 */
open class FadeFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private var mHiding = false

    /** True while not visible and from the start of a fade-out until the next [show]. */
    val isHidden: Boolean
        get() = mHiding || visibility != VISIBLE

    fun show(force: Boolean) {
        mHiding = false
        animate().cancel()
        if (force) {
            alpha = 1f
        } else if (visibility != VISIBLE) {
            alpha = 0f
        }
        visibility = VISIBLE
        if (!force) {
            animate().alpha(1f).setDuration(FADE_DURATION)
        }
    }

    fun hide(force: Boolean) {
        mHiding = true
        animate().cancel()
        if (force) {
            visibility = GONE
        } else {
            animate().alpha(0f).setDuration(FADE_DURATION).withEndAction { visibility = GONE }
        }
    }

    private companion object {
        const val FADE_DURATION = 200L
    }
}
