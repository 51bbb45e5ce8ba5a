package com.jalneno.presenter

import com.data.interactor.EventsInteractor
import com.data.model.tickets.Event
import com.jalneno.view.EventsView
import javax.inject.Inject

/** The Events tab: pages of events; results reach the view through the EventBus. */
class EventsPresenter @Inject constructor(private val interactor: EventsInteractor) {

    private lateinit var view: EventsView

    fun takeView(view: EventsView) {
        this.view = view
    }

    fun fetchEvents(page: Int) {
        view.setEventListClickEnabled(false)
        interactor.fetchEvents(page)
    }

    /** A refresh replaces the list; otherwise the page is appended. */
    fun onItemsLoaded(list: List<Event>) {
        if (view.getIsRefreshing()) view.clearList()
        view.hideSwipeRefresh()
        view.addEventItems(list)
        view.setEventListClickEnabled(true)
    }
}
