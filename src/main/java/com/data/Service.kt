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
    @GET("events/{eventId}/tickets")
    fun fetchEventTickets(@retrofit2.http.Path("eventId") eventId: String): retrofit2.Call<com.data.model.tickets.server.EventPurchaseResponse>

    @POST("tickets/reserve")
    fun doTicketsReserve(@Body params: List<com.data.model.tickets.server.EventPurchaseItemParams>): retrofit2.Call<com.data.model.tickets.server.SingleResponse>

    @GET("events/{eventId}/seats")
    fun fetchEventSeats(@retrofit2.http.Path("eventId") eventId: String, @Query("refresh") refresh: Int): retrofit2.Call<com.data.model.tickets.server.EventSeatsResponse>

    @POST("events/{eventId}/seats/reserve")
    fun doTicketsReserveWithSeats(
        @retrofit2.http.Path("eventId") eventId: String,
        @Body params: List<com.data.model.tickets.server.EventPurchaseItemParams>
    ): retrofit2.Call<com.data.model.tickets.server.SingleResponse>

    @GET("events/{eventId}/checkout")
    fun fetchEventCheckout(@retrofit2.http.Path("eventId") eventId: String): retrofit2.Call<com.data.model.tickets.server.EventCheckoutResponse>

    @POST("events/{eventId}/checkout/coupon")
    fun applyCoupon(@retrofit2.http.Path("eventId") eventId: String, @Query("code") code: String): retrofit2.Call<com.data.model.tickets.server.EventCheckoutResponse>

    @GET("users/verify")
    fun verifyUser(): retrofit2.Call<com.data.model.tickets.server.UserVerifyResponse>

    @GET("users/addresses")
    fun fetchUserAddresses(): retrofit2.Call<com.data.model.tickets.server.UserListAddressResponse>

    @POST("users/addresses")
    fun addUserAddress(@Body address: com.data.model.tickets.server.UserAddress): retrofit2.Call<com.data.model.tickets.server.UserListAddressResponse>

    // endregion

    // region payments and cards

    // endregion

    // region orders and tickets

    // endregion

    // region user, profile and wallet

    // endregion
}
