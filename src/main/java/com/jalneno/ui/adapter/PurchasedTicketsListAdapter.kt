package com.jalneno.ui.adapter

import com.data.model.tickets.Ticket
import com.jalneno.extensions.formatBRL

/** The tickets bought: one row each, with its lot (and seat) and price. */
class PurchasedTicketsListAdapter(tickets: List<Ticket>) : PurchasedListAdapter<Ticket>(tickets) {
    override fun name(item: Ticket) = item.name
    override fun detail(item: Ticket) = listOfNotNull(item.allotment_name, item.seat, item.unit_price.formatBRL()).joinToString(" · ")
}
