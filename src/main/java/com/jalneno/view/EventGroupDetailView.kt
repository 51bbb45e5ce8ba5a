/*
 * Event group detail screen contract: the group with a list flag and item strings, the event list,
 * agencies, calendar, sharing, and opening one event by id.
 */
package com.jalneno.view

import android.content.Intent
import com.data.model.tickets.Agency
import com.data.model.tickets.EventGroupDetail

interface EventGroupDetailView {
    fun setData(eventGroupDetail: EventGroupDetail, isList: Boolean, items: List<String>)
    fun setEventList(eventGroupDetail: EventGroupDetail)
    fun initAgencyList(agencies: List<Agency>)
    fun hideAgencySection()
    fun initCalendarButton()
    fun openCalendar(intent: Intent)
    fun goToEventDetail(eventId: String)
    fun shareEventGroup(title: String, url: String)
}
