/*
 * Helpers that make EventBus registration repeatable and get a fragment's NavController without
 * throwing. They also navigate only when the action is reachable, and hide the soft keyboard.
 */
package com.jalneno.extensions

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import org.greenrobot.eventbus.EventBus

/**
 * EventBus throws when an object registers twice, so the check lets this run on every start.
 */
fun Any.registerEventBus() {
    if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
}

/**
 * The check makes a second call, or a call before registering, harmless.
 */
fun Any.unregisterEventBus() {
    if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
}

fun Fragment.safeFindNavController(): NavController? =
    try {
        findNavController()
    } catch (e: IllegalStateException) {
        null
    }

/**
 * Navigates only when the current destination knows the action, so a double tap cannot navigate
 * twice. Returns whether it navigated.
 */
fun NavController.safeNavigate(direction: NavDirections): Boolean {
    // Looks on the current destination first, then among the graph's actions; with no current
    // destination only the graph is searched.
    val action = currentDestination?.getAction(direction.actionId) ?: graph.getAction(direction.actionId)
    if (action == null) return false
    navigate(direction)
    return true
}

fun Fragment.hideKeyboard(view: View?) {
    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    // Falls back to the fragment's own view when none is given; with neither, the token is null.
    imm?.hideSoftInputFromWindow((view ?: this.view)?.windowToken, 0)
}
