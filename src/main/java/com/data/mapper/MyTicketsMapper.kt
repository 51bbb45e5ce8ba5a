/*
 * Turns the user's tickets answer into FutureTickets or PastTickets. Both are built by one shared
 * per-event conversion that formats the start time and counts each event's tickets.
 */
package com.data.mapper

import com.data.model.tickets.FutureTickets
import com.data.model.tickets.MyTicket
import com.data.model.tickets.PastTickets
import com.data.model.tickets.server.MyTicketsResponse
import com.data.util.CommonsUtils

object MyTicketsMapper {

    /**
     * Accepts a null response. Through toMyTickets, a null response or null data yields an empty
     * list.
     */
    fun toFutureTickets(response: MyTicketsResponse?): FutureTickets = FutureTickets(toMyTickets(response))

    /**
     * Takes a non-null response, but a null data field inside it still gives an empty list.
     */
    fun toPastTickets(response: MyTicketsResponse): PastTickets = PastTickets(toMyTickets(response))

    /** Mutable: the lists' adapters clear and refill it in place. */
    private fun toMyTickets(response: MyTicketsResponse?): MutableList<MyTicket> =
        response?.data.orEmpty().mapTo(ArrayList()) { event ->
            val tickets = event.tickets.orEmpty()
            // Date and time are joined into one "dd/MM/yyyy HH:mm" string, parsed from the
            // server's SERVER_DATE_TIME format.
            val date = CommonsUtils.dateToString(
                "dd/MM/yyyy HH:mm", CommonsUtils.stringToDate(CommonsUtils.SERVER_DATE_TIME, event.dateStart)
            )
            // quantity is the size of the tickets list, so a null tickets field gives 0 and an
            // empty list.
            MyTicket(event.title, date, event.place, event.address, event.cover, tickets.size, tickets)
        }
}
