package com.data

import com.data.model.store.server.StoreListResponse
import retrofit2.Response
import retrofit2.http.GET

/** The stores API (Config.storeApiUrl): stores, products, categories, cart and store orders. */
interface StoreService {

    // region home
    @GET("stores/home")
    suspend fun fetchHomeStoreList(): Response<StoreListResponse>
    // endregion

    // region stores, products and categories

    // endregion

    // region cart and store checkout
    @retrofit2.http.POST("checkout/order-value")
    suspend fun getOrderValue(@retrofit2.http.Body storeCheckout: com.google.gson.JsonObject): Response<com.data.model.store.server.GetOrderValueResponse>

    @GET("stores/{storeId}/payment-options")
    suspend fun fetchPaymentOptions(@retrofit2.http.Path("storeId") storeId: Int): Response<com.data.model.store.server.StorePaymentOptionsResponse>

    @retrofit2.http.POST("checkout/orders")
    suspend fun addOrder(@retrofit2.http.Body storeCheckout: com.google.gson.JsonObject): Response<com.data.model.store.server.StoreAddOrderResponse>

    @GET("checkout/orders/{orderId}/installments")
    suspend fun fetchCreditInstallments(@retrofit2.http.Path("orderId") orderId: Int, @retrofit2.http.Query("store_id") storeId: Int): Response<com.data.model.store.server.StoreGetCreditInstallmentsResponse>

    @GET("checkout/orders/{orderId}")
    suspend fun fetchOrder(@retrofit2.http.Path("orderId") orderId: Int, @retrofit2.http.Query("store_id") storeId: Int): Response<com.data.model.store.server.StoreGetOrderResponse>

    @retrofit2.http.POST("payment/credit")
    suspend fun payCredit(@retrofit2.http.Body params: com.data.model.store.server.StoreCreditParams): Response<com.data.model.store.server.StorePaymentCreditResponse>

    @retrofit2.http.POST("payment/billet/{orderId}")
    suspend fun payBillet(@retrofit2.http.Path("orderId") orderId: String): Response<com.data.model.store.server.StorePaymentBilletResponse>

    @retrofit2.http.POST("payment/pix/{orderId}")
    suspend fun payPix(@retrofit2.http.Path("orderId") orderId: String): Response<com.data.model.store.server.StorePaymentPixResponse>
    // endregion

    // region store orders

    // endregion
}
