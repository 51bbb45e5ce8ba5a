package com.jalneno.util

import android.app.Activity
import android.webkit.JavascriptInterface

/**
 * The bridge the seat map page calls as `AndroidPOS`. The page calls it on the WebView's own
 * thread, so each call is handed to the listener on the UI thread.
 */
class SeatsAppInterface(private val activity: Activity, private val listener: SeatsListener) {

    interface SeatsListener {
        fun objectSelected(seat: String, ticketId: Int, needPassword: Boolean)
        fun objectDeselected(seat: String, ticketId: Int)
        fun onHoldTokenExpired()
        fun onChartRendered()
    }

    @JavascriptInterface
    fun objectSelected(seat: String, ticketId: Int, needPassword: Boolean) =
        activity.runOnUiThread { listener.objectSelected(seat, ticketId, needPassword) }

    @JavascriptInterface
    fun objectDeselected(seat: String, ticketId: Int) = activity.runOnUiThread { listener.objectDeselected(seat, ticketId) }

    @JavascriptInterface
    fun onHoldTokenExpired() = activity.runOnUiThread { listener.onHoldTokenExpired() }

    @JavascriptInterface
    fun onChartRendered() = activity.runOnUiThread { listener.onChartRendered() }
}
