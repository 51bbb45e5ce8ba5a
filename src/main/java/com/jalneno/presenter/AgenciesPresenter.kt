/*
 * Three presenters with the same shape: takeView stores the view, and a fetch method calls the
 * interactor. A public callback then hands the interactor's answer to the view, mapped through
 * EventListMapper where events are involved. The callbacks are not called in this file, so whoever
 * receives the answer must call them. takeView must come first, since each view is lateinit.
 */
package com.jalneno.presenter

import com.data.interactor.AgencyInteractor
import com.data.interactor.EventsInteractor
import com.data.mapper.EventListMapper
import com.data.model.tickets.server.AgencyDetailResponse
import com.data.model.tickets.server.AgencyListResponse
import com.data.model.tickets.server.EventListResponse
import com.jalneno.view.AgenciesView
import com.jalneno.view.AgencyDetailView
import com.jalneno.view.SearchFilteredView
import javax.inject.Inject

class AgenciesPresenter @Inject constructor(private val interactor: AgencyInteractor) {
    private lateinit var view: AgenciesView

    fun takeView(view: AgenciesView) {
        this.view = view
    }

    fun fetchAgencies() = interactor.fetchAgencies()

    /**
     * Passes the agency list to the view unchanged.
     */
    fun onAgenciesLoaded(response: AgencyListResponse) = view.setAgencies(response.result)
}

class AgencyDetailPresenter @Inject constructor(private val interactor: AgencyInteractor) {
    private lateinit var view: AgencyDetailView

    fun takeView(view: AgencyDetailView) {
        this.view = view
    }

    fun fetchAgency(agencyId: String) = interactor.fetchAgencyDetail(agencyId)

    /**
     * Hands the view the agency's name and logo, with its events mapped to the app's event list.
     */
    fun onAgencyLoaded(response: AgencyDetailResponse) = response.result.let {
        view.setData(it.name, it.logo, EventListMapper.toEventList(it.events))
    }
}

class SearchFilteredPresenter @Inject constructor(private val interactor: EventsInteractor) {
    private lateinit var view: SearchFilteredView

    fun takeView(view: SearchFilteredView) {
        this.view = view
    }

    /**
     * The query is trimmed, so spaces at either end do not change the search.
     */
    fun search(query: String) = interactor.searchEvents(query.trim())

    fun onResults(response: EventListResponse) = view.setResults(EventListMapper.toEventList(response))
}
