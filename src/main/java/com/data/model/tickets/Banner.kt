package com.data.model.tickets

import com.google.gson.annotations.SerializedName

/** A home banner: its image, and the event it opens. */
data class Banner(
    @SerializedName("image") val image: String?,
    @SerializedName("event_id") val eventId: Int,
    @SerializedName("event_name") val eventName: String,
    @SerializedName("is_group") val isGroup: Boolean
) {
    fun toEvent() = Event(eventId, eventName, image, "", "", null, null, isGroup)
}
