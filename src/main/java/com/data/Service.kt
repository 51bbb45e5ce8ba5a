package com.data

import com.data.model.tickets.server.AgencySpotlightResponse
import com.data.model.tickets.server.BannerListResponse
import com.data.model.tickets.server.EventListResponse
import com.data.model.tickets.server.NotificationParams
import com.data.model.store.server.BaseResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The events, tickets, orders, payments, users and wallet API (Config.apiUrl). */
interface Service {

    // region home and device
    @GET("home/banners")
    suspend fun fetchHomeBanners(): BannerListResponse

    @GET("home/events")
    suspend fun fetchHomeEventList(@Query("limit") limit: Int, @Query("city") city: String?): EventListResponse

    @GET("agencies/spotlight")
    suspend fun fetchAgenciesSpotlight(): AgencySpotlightResponse

    @POST("devices/notification-token")
    suspend fun sendNotificationToken(@Body params: NotificationParams): BaseResponse
    // endregion

    // region events
    @GET("events")
    suspend fun fetchEvents(@Query("page") page: Int, @Query("city") city: String?): EventListResponse

    @GET("events/locations")
    suspend fun fetchLocations(): com.data.model.tickets.server.LocationListResponse

    @GET("events/search")
    suspend fun searchEvents(@Query("q") query: String, @Query("city") city: String?): EventListResponse

    @GET("events/{id}")
    suspend fun fetchEventDetail(@retrofit2.http.Path("id") eventId: String): com.data.model.tickets.server.EventDetailResponse

    @GET("events/groups/{id}")
    suspend fun fetchEventGroupDetail(@retrofit2.http.Path("id") groupId: String): com.data.model.tickets.server.EventGroupDetailResponse

    @POST("events/{id}/like")
    suspend fun likeEvent(@retrofit2.http.Path("id") eventId: Int): com.data.model.tickets.server.EventLikeResponse

    @retrofit2.http.DELETE("events/{id}/like")
    suspend fun unlikeEvent(@retrofit2.http.Path("id") eventId: Int): com.data.model.tickets.server.EventUnlikeResponse

    @GET("agencies")
    suspend fun fetchAgencies(): com.data.model.tickets.server.AgencyListResponse

    @GET("agencies/{id}")
    suspend fun fetchAgencyDetail(@retrofit2.http.Path("id") agencyId: String): com.data.model.tickets.server.AgencyDetailResponse

    // endregion

    // region checkout: tickets, reservations, coupons, questions, addresses

    // endregion

    // region payments and cards

    // endregion

    // region orders and tickets
    @GET("user/tickets/future")
    suspend fun fetchFutureTickets(): com.data.model.tickets.server.MyTicketsResponse

    @GET("user/tickets/past")
    suspend fun fetchPastTickets(): com.data.model.tickets.server.MyTicketsResponse

    @GET("user/tickets/future")
    fun fetchCallFutureTickets(): retrofit2.Call<com.data.model.tickets.server.MyTicketsResponse>

    // endregion

    // region user, profile and wallet

    // endregion
}
