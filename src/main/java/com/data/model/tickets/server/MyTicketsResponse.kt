/*
 * Wraps the user's tickets under the "data" key, grouped by event. Each group carries the event's
 * display fields next to its MyTicketDetail list.
 */
package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse
import com.data.model.tickets.MyTicketDetail
import com.google.gson.annotations.SerializedName

/** The user's tickets, by event. */
class MyTicketsResponse(@SerializedName("data") val data: List<EventTickets>?) : BaseResponse() {

    /**
     * Every field except eventId is nullable, so a missing key leaves null instead of breaking the
     * read.
     */
    class EventTickets(
        @SerializedName("event_id") val eventId: Int,
        @SerializedName("title") val title: String?,
        @SerializedName("date_event_start") val dateStart: String?,
        @SerializedName("place") val place: String?,
        @SerializedName("address") val address: String?,
        @SerializedName("cover") val cover: String?,
        @SerializedName("tickets") val tickets: List<MyTicketDetail>?
    )
}
