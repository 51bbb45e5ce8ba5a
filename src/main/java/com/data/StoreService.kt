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

    // endregion

    // region store orders
    @GET("orders")
    suspend fun fetchStoreOrders(
        @retrofit2.http.Query("customer_email") email: String?
    ): Response<com.data.model.store.server.StoreOrderListResponse>

    @GET("stores/{storeId}/orders/{orderId}")
    suspend fun fetchOrder(
        @retrofit2.http.Path("storeId") storeId: Int,
        @retrofit2.http.Path("orderId") orderId: Int
    ): Response<com.data.model.store.server.StoreGetOrderResponse>

    // endregion
}
