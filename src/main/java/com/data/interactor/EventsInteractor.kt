package com.data.interactor

import javax.inject.Inject
import kotlinx.coroutines.launch

/** Pages of the events list, in the city chosen in the location filter (all cities when none). */
class EventsInteractor @Inject constructor() : BaseInteractor() {

    fun fetchEvents(page: Int) {
        ioScope.launch {
            try {
                postData(service.fetchEvents(page, LocationInteractor.selectedCity))
            } catch (e: Exception) {
                postData(e)
                handleError(null)
            }
        }
    }

    fun searchEvents(query: String) {
        ioScope.launch {
            try {
                postData(service.searchEvents(query, LocationInteractor.selectedCity))
            } catch (e: Exception) {
                postData(e)
                handleError(null)
            }
        }
    }
}
