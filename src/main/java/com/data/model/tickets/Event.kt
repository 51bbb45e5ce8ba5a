package com.data.model.tickets

/** An event or an event group as the lists show it. */
data class Event(
    val id: Int,
    val name: String,
    val cover: String?,
    val date: String,
    val hour: String,
    val place: String?,
    val city: String?,
    val isGroup: Boolean
)
