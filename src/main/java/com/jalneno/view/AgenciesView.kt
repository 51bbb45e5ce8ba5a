/*
 * Contracts for three list screens: agencies, one agency with its events, and event search results
 * (SearchFilteredFragment).
 */
package com.jalneno.view

import com.data.model.tickets.Agency
import com.data.model.tickets.Event

interface AgenciesView {
    fun setAgencies(agencies: List<Agency>)
}

interface AgencyDetailView {
    fun setData(name: String?, logo: String?, events: List<Event>)
}

interface SearchFilteredView {
    fun setResults(events: List<Event>)
}
