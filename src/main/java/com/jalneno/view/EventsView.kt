/*
 * Event list screen contract: appending pages, clearing, the pull-to-refresh state, enabling
 * clicks, and opening an event or a group.
 */
package com.jalneno.view

import com.data.model.tickets.Event

interface EventsView {
    fun initEventList()
    fun clearList()
    fun getIsRefreshing(): Boolean
    fun showEventDetail(event: Event)
    fun showEventGroupDetail(event: Event)
    fun setEventListClickEnabled(enabled: Boolean)
    fun hideSwipeRefresh()
    fun addEventItems(eventList: List<Event>)
}
