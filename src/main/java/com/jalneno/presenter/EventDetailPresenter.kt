/*
 * Loads one event through the interactor and keeps it once onEventFetched delivers it. Each button
 * handler works from that kept copy and does nothing while it is still null. updateUserLiked flips
 * the kept flag, so the next tap sends the opposite call.
 */
package com.jalneno.presenter

import com.data.interactor.EventDetailInteractor
import com.data.model.tickets.EventDetail
import com.jalneno.view.EventDetailView
import javax.inject.Inject

class EventDetailPresenter @Inject constructor(private val interactor: EventDetailInteractor) {

    private lateinit var view: EventDetailView
    private var eventDetail: EventDetail? = null

    fun takeView(view: EventDetailView) {
        this.view = view
    }

    fun fetchEvent(eventId: String) {
        interactor.fetchEventDetail(eventId)
    }

    fun onEventFetched(detail: EventDetail) {
        eventDetail = detail
        view.setData(detail)
        // An event with no agencies hides the section instead of showing an empty list.
        if (detail.agencies.isNotEmpty()) view.initAgencyList(detail.agencies) else view.hideAgencySection()
        view.initCalendarButton()
    }

    fun onBuyClicked() {
        val detail = eventDetail ?: return
        // Events with a seat map open the map first; the others go straight to ticket selection.
        if (detail.seats_enable) view.goToSeatsMap() else view.goToTicketSelection()
    }

    fun onShareClicked() {
        val detail = eventDetail ?: return
        view.shareEvent("${detail.name} - ", EventCalendar.url(detail.slug))
    }

    fun sendEventToCalendar() {
        val detail = eventDetail ?: return
        // Prefers the full address for the calendar location and falls back to the place name. A
        // missing end time makes the entry end at its start.
        view.openCalendar(
            EventCalendar.intent(detail.name, detail.full_address ?: detail.place, detail.event_start_millis, detail.event_end_millis)
        )
    }

    /** Likes, or unlikes an event the user already likes. */
    fun likeEvent() {
        val detail = eventDetail ?: return
        if (detail.user_liked) interactor.unlikeEvent(detail.id) else interactor.likeEvent(detail.id)
    }

    fun updateUserLiked() {
        eventDetail?.let { it.user_liked = !it.user_liked }
    }
}
