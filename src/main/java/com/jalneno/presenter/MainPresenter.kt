package com.jalneno.presenter

import com.data.interactor.MainInteractor
import javax.inject.Inject

class MainPresenter @Inject constructor(private val interactor: MainInteractor) {

    /** Registers this device's push token with the server; a null token is sent as null. */
    fun sendNotificationToken(token: String?) {
        interactor.sendNotificationToken(token)
    }
}
