package com.data.interactor

import com.data.model.tickets.server.NotificationParams
import com.data.prefs
import javax.inject.Inject
import kotlinx.coroutines.launch

class MainInteractor @Inject constructor() : BaseInteractor() {

    /** Keeps the token and sends it; nothing is posted on success, as no screen waits for it. */
    fun sendNotificationToken(token: String?) {
        prefs.notificationToken = token
        ioScope.launch {
            try {
                service.sendNotificationToken(NotificationParams(token))
            } catch (e: Exception) {
                postData(e)
            }
        }
    }
}
