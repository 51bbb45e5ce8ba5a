/*
 * Loads an event group, keeps it once onEventGroupLoaded arrives, and sends the chosen sub-event,
 * from the list or the spinner, to that event's detail screen. The liked state here is a local
 * flag that starts false. Only updateUserLiked changes it; it is never read from the group.
 */
package com.jalneno.presenter

import com.data.interactor.EventDetailInteractor
import com.data.model.tickets.Event
import com.data.model.tickets.EventGroupDetail
import com.jalneno.view.EventGroupDetailView
import javax.inject.Inject

class EventGroupDetailPresenter @Inject constructor(private val interactor: EventDetailInteractor) {

    private lateinit var view: EventGroupDetailView
    private var groupDetail: EventGroupDetail? = null
    /**
     * Stays false until updateUserLiked flips it, so the first tap on a new presenter sends a
     * like.
     */
    private var userLiked = false

    fun takeView(view: EventGroupDetailView) {
        this.view = view
    }

    fun fetchEventGroup(groupId: String) {
        interactor.fetchEventGroupDetail(groupId)
    }

    /** Sub-events show in a spinner (the description first, as its prompt) or as a list. */
    fun onEventGroupLoaded(detail: EventGroupDetail) {
        groupDetail = detail
        view.setEventList(detail)
        // Only an explicit true picks the list; null or false means the spinner.
        val isList = detail.event_option.subEventInList == true
        // With events A and B the items are [description, A, B], so each name sits one position
        // after its index in events.
        val items = listOf(detail.event_option.subEventListDescription.orEmpty()) + detail.events.map { it.name }
        view.setData(detail, isList, items)
        if (detail.agencies.isNotEmpty()) view.initAgencyList(detail.agencies) else view.hideAgencySection()
        view.initCalendarButton()
    }

    fun onShareClicked() {
        val detail = groupDetail ?: return
        view.shareEventGroup("${detail.name} - ", EventCalendar.url(detail.slug))
    }

    fun sendEventToCalendar() {
        val detail = groupDetail ?: return
        // Uses only the place name, and a missing end time falls back to the start.
        view.openCalendar(EventCalendar.intent(detail.name, detail.place, detail.event_start_millis, detail.event_end_millis))
    }

    fun likeEvent() {
        val detail = groupDetail ?: return
        if (userLiked) interactor.unlikeEvent(detail.id) else interactor.likeEvent(detail.id)
    }

    fun updateUserLiked() {
        userLiked = !userLiked
    }

    fun onEventSelected(event: Event) {
        view.goToEventDetail(event.id.toString())
    }

    fun onEventSpinnerSelected(index: Int) {
        // The index is looked up in events directly, so it must already discount the prompt at
        // position 0; an out-of-range index does nothing.
        groupDetail?.events?.getOrNull(index)?.let { view.goToEventDetail(it.id.toString()) }
    }
}
