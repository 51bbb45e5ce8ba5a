package com.jalneno.util

import android.util.Log

/** The app's log: errors, and named analytics events with their attributes. */
object Logger {
    private const val TAG = "Jalneno"

    fun e(message: String, t: Throwable) {
        Log.e(TAG, message, t)
    }

    fun i(name: String, attributes: Map<String, String>) {
        Log.i(TAG, "$name $attributes")
    }
}
