/*
 * STAND-IN for the OneSignal push SDK, which cannot run here: a plain device that is subscribed
 * from the start with a push token of its own (made once per process) and tells its observers.
 */
package com.onesignal

import java.util.UUID

object OneSignal {
    private val observers = mutableListOf<OSSubscriptionObserver>()
    private val state = OSDeviceState(UUID.randomUUID().toString(), "push-" + UUID.randomUUID())

    @JvmStatic
    val deviceState: OSDeviceState?
        get() = state

    /** The e-mail the push service links to this device. */
    var email: String? = null
        private set

    @JvmStatic
    fun addSubscriptionObserver(observer: OSSubscriptionObserver) {
        observers += observer
    }

    @JvmStatic
    fun setEmail(email: String?) {
        this.email = email
    }
}

class OSDeviceState(val userId: String?, val pushToken: String?)

class OSSubscriptionState(val isSubscribed: Boolean)

class OSSubscriptionStateChanges(val from: OSSubscriptionState, val to: OSSubscriptionState)

interface OSSubscriptionObserver {
    fun onOSSubscriptionChanged(stateChanges: OSSubscriptionStateChanges)
}
