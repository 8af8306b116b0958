/*
 * Extension functions that show, hide and toggle any View. FadeFrameLayout, Material progress
 * indicators and floating action buttons get their own show or hide call, and any other view has
 * its visibility set. toggleVisibility asks isHidden which way to go, and only FadeFrameLayout
 * receives force.
 */
package de.evlator.widget.util

import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.progressindicator.BaseProgressIndicator
import de.evlator.widget.FadeFrameLayout

@JvmOverloads
fun View.show(force: Boolean = false) {
    when (this) {
        is FadeFrameLayout -> {
            show(force)
        }
        is BaseProgressIndicator<*> -> {
            show()
        }
        is FloatingActionButton -> {
            show()
        }
        else -> {
            visibility = View.VISIBLE
        }
    }
}

@JvmOverloads
fun View.hide(force: Boolean = false, hideVisibility: Int = View.GONE) {
    when (this) {
        is FadeFrameLayout -> {
            hide(force)
        }
        is BaseProgressIndicator<*> -> {
            hide()
        }
        is FloatingActionButton -> {
            hide()
        }
        else -> {
            // hideVisibility only matters here, so a caller can pass INVISIBLE to keep the view's
            // layout space.
            visibility = hideVisibility
        }
    }
}

fun View.isHidden(): Boolean {
    // Progress indicators have no case here and are judged by visibility, while a floating action
    // button counts as hidden even during its hide animation.
    return when (this) {
        is FadeFrameLayout -> isHidden
        is FloatingActionButton -> isOrWillBeHidden
        else -> {
            visibility != View.VISIBLE
        }
    }
}


@JvmOverloads
fun View.toggleVisibility(force: Boolean = false, hideVisibility: Int = View.GONE) {
    if (isHidden()) {
        show(force)
    } else {
        hide(force, hideVisibility)
    }
}
