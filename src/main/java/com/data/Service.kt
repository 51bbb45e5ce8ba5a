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
    suspend fun fetchHomeEventList(@Query("limit") limit: Int): EventListResponse

    @GET("agencies/spotlight")
    suspend fun fetchAgenciesSpotlight(): AgencySpotlightResponse

    @POST("devices/notification-token")
    suspend fun sendNotificationToken(@Body params: NotificationParams): BaseResponse
    // endregion

    // region events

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

    @GET("tickets/transfer/check-user")
    suspend fun checkTransferUser(
        @Query("email") email: String
    ): retrofit2.Response<com.data.model.tickets.server.TransferCheckUserResponse>

    @POST("tickets/{ticketId}/transfer")
    suspend fun transferTicket(
        @retrofit2.http.Path("ticketId") ticketId: Int,
        @Body body: Map<String, Int>
    ): retrofit2.Response<com.data.model.tickets.server.MyTicketResponse>

    @POST("tickets/{ticketId}/transfer-back")
    suspend fun transferBack(
        @retrofit2.http.Path("ticketId") ticketId: Int
    ): retrofit2.Response<com.data.model.tickets.server.TransferBackResponse>

    @GET("orders/{orderId}/auto-review")
    suspend fun getAutoReview(
        @retrofit2.http.Path("orderId") orderId: Int
    ): retrofit2.Response<com.data.model.store.server.AutoReviewResponse>

    @GET("orders/{orderId}")
    suspend fun fetchOrder(
        @retrofit2.http.Path("orderId") orderId: String
    ): retrofit2.Response<com.data.model.tickets.EventOrderDetailResponse>

    @POST("orders/{orderId}/installments/{installmentId}/generate")
    suspend fun generateOrderInstallment(
        @retrofit2.http.Path("orderId") orderId: String,
        @retrofit2.http.Path("installmentId") installmentId: Int
    ): retrofit2.Response<com.data.model.tickets.server.GenerateInstallmentResponse>

    // endregion

    // region user, profile and wallet

    // endregion
}
