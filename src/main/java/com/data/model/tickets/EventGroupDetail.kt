package com.data.model.tickets

import com.data.model.tickets.server.EventResult

/** An event group as its screen shows it (built by EventDetailMapper). */
data class EventGroupDetail(
    val id: Int,
    val name: String,
    val cover: String?,
    val slug: String?,
    val date: String?,
    val time: String,
    val description: String,
    val terms: String?,
    val agencies: MutableList<Agency>,
    val event_option: EventOption,
    val place: String?,
    val address: String?,
    val events: List<EventResult>,
    val show_maps: Boolean?,
    val event_start_millis: Long,
    val event_end_millis: Long?,
    val maxNumberTicketsPerSale: Int?
)
