/*
 * Loads the home screen data on the IO scope: the store list, banners, events for the selected
 * city and the agency spotlight. A failed request posts its exception and calls handleError(null),
 * and the other requests still run. The store list is posted on its own. Banners, events and
 * agencies are stored in three lateinit fields and posted together as one HomeLoadedData once all
 * three hold a value.
 */
package com.data.interactor

import com.data.mapper.EventListMapper
import com.data.model.tickets.HomeLoadedData
import com.data.model.tickets.server.AgencySpotlightResponse
import com.data.model.tickets.server.BannerListResponse
import com.data.model.tickets.server.EventListResponse
import javax.inject.Inject
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class HomeInteractor @Inject constructor() : BaseInteractor() {

    private lateinit var bannerList: BannerListResponse
    private lateinit var eventList: EventListResponse
    private lateinit var agencyResponse: AgencySpotlightResponse

    fun fetchData() {
        ioScope.launch {
            coroutineScope {
                // fetchStores launches its own coroutine on ioScope. The three requests below do
                // not wait for it, so the store list may be posted before or after HomeLoadedData.
                fetchStores()

                try {
                    bannerList = service.fetchHomeBanners()
                } catch (e: Exception) {
                    postData(e)
                    handleError(null)
                }

                try {
                    eventList = service.fetchHomeEventList(4, LocationInteractor.selectedCity)
                } catch (e: Exception) {
                    postData(e)
                    handleError(null)
                }

                try {
                    agencyResponse = service.fetchAgenciesSpotlight()
                } catch (e: Exception) {
                    postData(e)
                    handleError(null)
                }

                // The fields keep their values between calls, so after one full load a later
                // failed request leaves the earlier value in the combined post.
                if (isInitialized)
                    postData(
                        HomeLoadedData(
                            events = EventListMapper.toEventList(eventListResponse = eventList),
                            banners = bannerList.result,
                            agencies = agencyResponse.agencyList
                        )
                    )
            }
        }
    }

    private val isInitialized
        get() = this::bannerList.isInitialized && this::eventList.isInitialized && this::agencyResponse.isInitialized

    private fun fetchStores() {
        ioScope.launch {
            try {
                val response = storeService.fetchHomeStoreList()
                if (isStoreSuccess(response)) {
                    postData(response.body())
                }
            } catch (e: Exception) {
                postData(e)
                handleError(null)
            }
        }
    }
}
