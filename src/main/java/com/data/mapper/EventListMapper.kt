/*
 * Converts server event rows into list-ready Event items. It splits each server start timestamp
 * into separate date and time strings using CommonsUtils.
 */
package com.data.mapper

import com.data.model.tickets.Event
import com.data.model.tickets.server.EventListResponse
import com.data.model.tickets.server.EventResult
import com.data.util.CommonsUtils

object EventListMapper {

    /** The result is mutable: the lists' adapters take it as their own list. */
    fun toEventList(eventListResponse: EventListResponse): List<Event> = toEventList(eventListResponse.result)

    /**
     * Each row's start is parsed once, and both the "dd/MM/yyyy" and "HH:mm" strings come from
     * that same Date. The rows keep their server order.
     */
    fun toEventList(events: List<EventResult>): List<Event> = events.map { event ->
        val start = CommonsUtils.stringToDate(CommonsUtils.SERVER_DATE_TIME, event.dateStart)
        Event(
            event.id, event.name, event.cover,
            CommonsUtils.dateToString("dd/MM/yyyy", start), CommonsUtils.dateToString("HH:mm", start),
            event.place, event.city, event.isGroup
        )
    }.toMutableList()
}
