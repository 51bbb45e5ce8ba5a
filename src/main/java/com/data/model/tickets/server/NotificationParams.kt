package com.data.model.tickets.server

import com.google.gson.annotations.SerializedName

/** Links this device's push token to the device (and to the user, when signed in). */
data class NotificationParams(@SerializedName("notification_token") val notificationToken: String?)
