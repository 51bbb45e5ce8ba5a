/*
 * Event detail screen contract: the event data, the agency list or its hiding, calendar and share
 * intents, and going on to ticket or seat selection.
 */
package com.jalneno.view

import android.content.Intent
import com.data.model.tickets.Agency
import com.data.model.tickets.EventDetail

interface EventDetailView {
    fun setData(eventDetail: EventDetail)
    fun initAgencyList(agencies: List<Agency>)
    fun initCalendarButton()
    fun hideAgencySection()
    fun openCalendar(intent: Intent)
    fun goToTicketSelection()
    fun goToSeatsMap()
    fun shareEvent(title: String, url: String)
}
