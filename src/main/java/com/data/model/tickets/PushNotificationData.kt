/*
 * Plain value holder pairing a nullable event id with an isGroup flag.
 */
package com.data.model.tickets

data class PushNotificationData(
    val eventId: String?,
    val isGroup: Boolean
)
