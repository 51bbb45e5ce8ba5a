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
    @POST("payments")
    suspend fun doPayment(@Body params: com.data.model.tickets.server.PaymentParams): retrofit2.Response<com.data.model.tickets.server.PaymentOrderResponse>

    @POST("payments/3ds/token")
    suspend fun fetch3dsToken(@Body params: com.data.model.tickets.server.CardinalTokenParams): retrofit2.Response<com.data.model.tickets.server.CardinalTokenResponse>

    @POST("payments/3ds/validate")
    suspend fun validate3ds(@Body params: com.data.model.tickets.server.Validate3dsParams): retrofit2.Response<com.data.model.tickets.server.Validate3dsResponse>

    @GET("payments/orders/{orderId}/verify")
    suspend fun verifyOrder(@retrofit2.http.Path("orderId") orderId: Int): retrofit2.Response<com.data.model.tickets.server.OrderVerifyResponse>

    @GET("payments/wallet")
    suspend fun fetchPaymentWalletBalance(): retrofit2.Response<com.data.model.tickets.server.WalletBalanceResponse>

    @GET("users/me/cards")
    suspend fun fetchUserCards(): retrofit2.Response<com.data.model.tickets.server.UserCardsResponse>

    @retrofit2.http.DELETE("users/me/cards/{cardId}")
    suspend fun deleteUserCard(@retrofit2.http.Path("cardId") cardId: Int): retrofit2.Response<com.data.model.tickets.server.SingleResponse>
    // endregion

    // region orders and tickets

    // endregion

    // region user, profile and wallet

    // endregion
}
