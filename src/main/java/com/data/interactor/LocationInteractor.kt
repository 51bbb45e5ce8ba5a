package com.data.interactor

import javax.inject.Inject
import kotlinx.coroutines.launch

/** The cities that have events; posts a LocationListResponse. */
class LocationInteractor @Inject constructor() : BaseInteractor() {

    fun fetchLocations() {
        ioScope.launch {
            try {
                postData(service.fetchLocations())
            } catch (e: Exception) {
                postData(e)
                handleError(null)
            }
        }
    }

    companion object {
        /** The city chosen in the location filter, shared by the lists; null for all cities. */
        @Volatile
        var selectedCity: String? = null
    }
}
