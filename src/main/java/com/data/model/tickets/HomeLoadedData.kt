package com.data.model.tickets

/** The home feed, posted once its three lists are loaded. */
data class HomeLoadedData(
    val events: List<Event>?,
    val banners: List<Banner>?,
    val agencies: List<Agency>?
)
