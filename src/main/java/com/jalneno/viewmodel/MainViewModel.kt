package com.jalneno.viewmodel

import android.content.Intent
import androidx.lifecycle.ViewModel
import com.data.model.tickets.PushNotificationData

/** State shared by MainActivity and its tabs. */
class MainViewModel : ViewModel() {

    private var pushNotificationData: PushNotificationData? = null

    /** The screen waiting for a Google Pay result (request 991), if any. */
    var gPayFragment: GPayResultHandler? = null

    fun setPushNotificationData(data: PushNotificationData?) {
        pushNotificationData = data
    }

    fun getPushNotificationData(): PushNotificationData? = pushNotificationData

    interface GPayResultHandler {
        fun onGPayResult(requestCode: Int, resultCode: Int, data: Intent?)
    }
}
