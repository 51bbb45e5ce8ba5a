package com.data

import com.data.model.tickets.server.AgencySpotlightResponse
import com.data.model.tickets.server.BannerListResponse
import com.data.model.tickets.server.EventListResponse
import com.data.model.tickets.server.NotificationParams
import com.data.model.store.server.BaseResponse
import com.data.model.tickets.server.CollegeResponse
import com.data.model.tickets.server.DeleteUserAccountResponse
import com.data.model.tickets.server.EditUserParams
import com.data.model.tickets.server.PhoneCodeResponse
import com.data.model.tickets.server.PhoneVerificationParams
import com.data.model.tickets.server.RecoverUserAccountResponse
import com.data.model.tickets.server.SignInParams
import com.data.model.tickets.server.UserResponse
import com.data.model.tickets.server.WalletBalanceResponse
import com.data.model.tickets.server.WalletHistoryResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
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
    @POST("auth/login")
    suspend fun signIn(@Body params: SignInParams): Response<UserResponse>

    @POST("user/phone/send-code")
    suspend fun sendPhoneCode(@Body params: PhoneVerificationParams): Response<PhoneCodeResponse>

    @POST("user/phone/verify")
    suspend fun verifyPhone(@Body params: PhoneVerificationParams): Response<UserResponse>

    @GET("wallet/balance")
    suspend fun fetchWalletBalance(): Response<WalletBalanceResponse>

    @PUT("users/me")
    suspend fun updateUser(@Body params: EditUserParams): Response<UserResponse>

    @GET("colleges")
    suspend fun fetchColleges(): Response<CollegeResponse>

    @POST("users/me/delete")
    suspend fun deleteUserAccount(): Response<DeleteUserAccountResponse>

    @POST("users/me/recover")
    suspend fun recoverUserAccount(): Response<RecoverUserAccountResponse>

    @GET("users/me/liked-events")
    suspend fun fetchLikedEvents(): Response<EventListResponse>

    @GET("users/me/liked-agencies")
    suspend fun fetchLikedAgencies(): Response<AgencySpotlightResponse>

    @GET("wallet/history")
    suspend fun fetchWalletHistory(): Response<WalletHistoryResponse>
    // endregion
}
