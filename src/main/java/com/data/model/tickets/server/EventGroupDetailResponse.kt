/*
 * Models for the event group answer: the group itself with its agencies, option, address and its
 * own events as EventResult rows. Gson reads each property from the key named in its
 * SerializedName, so renaming a property does not change the JSON. Data class component functions
 * follow declaration order, so adding a property at the end keeps every existing position.
 * Inserting one earlier shifts the rest; for example, adding one before title moves userLiked from
 * component15 to component16.
 */
package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse
import com.data.model.tickets.Agency
import com.data.model.tickets.EventOption
import com.google.gson.annotations.SerializedName

/**
 * The group, read from "result".
 */
class EventGroupDetailResponse(val result: EventGroupDetailResult) : BaseResponse()

/** An event group; EventDetailMapper destructures it by position, so the order is fixed. */
data class EventGroupDetailResult(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("slug") val slug: String?,
    @SerializedName("cover") val cover: String?,
    @SerializedName("date_event_start") val dateEventStart: String,
    @SerializedName("date_event_end") val dateEventEnd: String?,
    @SerializedName("description") val description: String,
    @SerializedName("terms") val terms: String?,
    @SerializedName("category") val category: EventCategory?,
    @SerializedName("agencies") val agencies: MutableList<Agency>,
    @SerializedName("event_option") val option: EventOption,
    @SerializedName("event_address") val address: EventAddress,
    @SerializedName("events") val events: List<EventResult>,
    /** The group's dates as text, e.g. "01/03/2027 a 05/03/2027". */
    @SerializedName("title") val title: String?,
    @SerializedName("user_liked") val userLiked: Boolean,
    @SerializedName("show_maps") val showMaps: Boolean?,
    @SerializedName("max_number_tickets_per_sale") val maxNumberTicketsPerSale: Int?
)
