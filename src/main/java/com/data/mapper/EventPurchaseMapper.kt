package com.data.mapper

import com.data.model.tickets.EventPurchaseItem
import com.data.model.tickets.server.EventPurchaseResponse
import com.data.util.CommonsUtils

object EventPurchaseMapper {

    fun toEventPurchase(eventPurchaseResponse: EventPurchaseResponse): MutableList<EventPurchaseItem> {
        return eventPurchaseResponse.run {
            // This gives one item per ticket type, in the same order, and an empty result gives an
            // empty list.
            result.map { ticket ->
                ticket.run {
                    EventPurchaseItem(id, name, description, lot, value, tax, quantity,
                        minQuantity, maxQuantity, valueWithTax, CommonsUtils.stringToDate(CommonsUtils.SERVER_DATE_TIME, startDate),
                        needPassword, null)
                }
            }.toMutableList()
        }
    }
}
