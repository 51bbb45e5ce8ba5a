/*
 * Models for the event detail answer. No property has SerializedName, so Gson matches each JSON
 * key to a property of the same name, and renaming a property changes which key is read. Dates
 * stay as the server's strings.
 */
package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse
import com.data.model.tickets.Agency
import com.data.model.tickets.EventOption

/**
 * The event detail, read from "result".
 */
class EventDetailResponse(val result: EventDetailResult) : BaseResponse()

/** An event as the detail call answers it; names follow the server's JSON. */
data class EventDetailResult(
    val id: Int,
    val name: String?,
    val slug: String?,
    val cover: String?,
    val date_event: String?,
    val date_event_start: String,
    val date_event_end: String?,
    val description: String,
    val sale_closed: Boolean,
    val date_start_sale: String,
    val category: EventCategory?,
    val event_address: EventAddress,
    val event_option: EventOption,
    val agencies: MutableList<Agency>,
    val user_liked: Boolean
)

/**
 * Only the category's name is read.
 */
data class EventCategory(val name: String?)

/**
 * The event's address. Coordinates and show_maps are nullable, so a missing key reads as null.
 */
data class EventAddress(
    val place: String?,
    val latitude: Double?,
    val longitude: Double?,
    val zipcode: String?,
    val address: String?,
    val city: String?,
    val show_maps: Boolean?,
    val full_address: String?
)
