package com.jalneno.extensions

import android.view.View
import android.view.ViewGroup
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

/** Enables or disables this view and, for a group, every view inside it. */
fun View.isUserInteractionEnabled(enabled: Boolean) {
    isEnabled = enabled
    if (this is ViewGroup) {
        for (i in 0 until childCount) getChildAt(i).isUserInteractionEnabled(enabled)
    }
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
