package com.data.mapper

import com.data.model.tickets.EventPurchaseItem
import com.data.model.tickets.server.EventListResponse
import com.data.util.CommonsUtils

object EventPurchaseMapper {

    fun toEventPurchase(eventListResponse: EventListResponse): MutableList<EventPurchaseItem> {
        val result = eventListResponse.run {
            // This gives one item per event, in the same order, and an empty result gives an empty
            // list. The destructuring is positional, so its 35 slots must follow the event's field
            // order.
            result.map { event ->
                val (id, name, rating, _, _, dateStart, _, _, _, _,
                    seatsAvailable, availableTickets, minPrice, _, _, priceN,
                    _, _, price, categoryName, _, _, _, _, _,
                    _, _, _, _, _, _, streamName, _, _, userLiked) = event

                EventPurchaseItem(id, name, streamName, categoryName, rating, priceN, seatsAvailable,
                    availableTickets, minPrice, price, CommonsUtils.stringToDate("yyyy-MM-dd HH:mm:ss", dateStart),
                    userLiked, null)
            }.toMutableList()
        }
        return result
    }
}
