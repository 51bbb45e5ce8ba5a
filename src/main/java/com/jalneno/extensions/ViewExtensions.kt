package com.jalneno.extensions

import android.view.View
import com.jalneno.R

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.show() = visible()

fun View.hide() = gone()

/** Shows the screen's included circular progress bar, when the layout has one. */
fun View.showLoading() {
    findViewById<View>(R.id.circular_progress_bar)?.visible()
}

fun View.hideLoading() {
    findViewById<View>(R.id.circular_progress_bar)?.gone()
}

/**
 * Enables or disables this view only: the loading overlay blocks touches, and the views inside keep
 * their own state (a disabled field stays disabled, and is read as such while loading).
 */
fun View.isUserInteractionEnabled(enabled: Boolean) {
    isEnabled = enabled
}

fun View.disableFloatingButton() {
    findViewById<View>(R.id.floating_button)?.apply {
        isEnabled = false
        alpha = 0.5f
    }
}

fun View.enableFloatingButton() {
    findViewById<View>(R.id.floating_button)?.apply {
        isEnabled = true
        alpha = 1f
    }
}
