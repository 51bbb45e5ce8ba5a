package com.data.model.tickets

import com.google.gson.annotations.SerializedName

/** An event the user has tickets for, with those tickets; passed between screens as JSON. */
data class MyTicket(
    @SerializedName("title") val title: String?,
    @SerializedName("date") val date: String?,
    @SerializedName("place") val place: String?,
    @SerializedName("address") val address: String?,
    @SerializedName("cover") val cover: String?,
    @SerializedName("quantity") val quantity: Int,
    @SerializedName("tickets") val myTicketDetailList: List<MyTicketDetail>
)

/** Upcoming events' tickets. */
class FutureTickets(val myTickets: List<MyTicket>)

/** Past events' tickets. */
class PastTickets(val myTickets: List<MyTicket>)

/** Both lists, loaded together. */
class FetchedTickets(val futureTickets: FutureTickets, val pastTickets: PastTickets)
