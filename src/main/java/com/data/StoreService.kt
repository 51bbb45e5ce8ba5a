/*
 * Describes the stores API for Retrofit, with paths resolved against Config.storeApiUrl. Every
 * call is a suspend function returning Response, so StoreInteractor and StorePaymentInteractor
 * check each answer with isStoreSuccess before reading the body. The two checkout posts take a raw
 * JsonObject, which StorePaymentInteractor builds from any checkout object plus the user's id.
 */
package com.data

import com.data.model.store.server.AddCartItemParams
import com.data.model.store.server.CartCouponParams
import com.data.model.store.server.EditCartItemParams
import com.data.model.store.server.EditCartResponse
import com.data.model.store.server.ProductDetailResponse
import com.data.model.store.server.StoreCartResponse
import com.data.model.store.server.StoreCategoriesResponse
import com.data.model.store.server.StoreDetailResponse
import com.data.model.store.server.StoreListResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The stores API (Config.storeApiUrl): stores, products, categories, cart and store orders. */
interface StoreService {

    // region home
    @GET("stores/home")
    suspend fun fetchHomeStoreList(): Response<StoreListResponse>
    // endregion

    // region stores, products and categories
    @GET("stores")
    suspend fun fetchStoreList(): Response<StoreListResponse>

    /** The store with its products, only those of [categoryId] when given. */
    @GET("stores/{storeId}")
    suspend fun fetchStoreDetail(
        @Path("storeId") storeId: Int,
        @Query("category_id") categoryId: Int? = null
    ): Response<StoreDetailResponse>

    /**
     * The store id is the only parameter.
     */
    @GET("stores/{storeId}/categories")
    suspend fun fetchStoreCategories(@Path("storeId") storeId: Int): Response<StoreCategoriesResponse>

    /**
     * Both ids are path segments, store first.
     */
    @GET("stores/{storeId}/products/{productId}")
    suspend fun fetchProductDetail(
        @Path("storeId") storeId: Int,
        @Path("productId") productId: Int
    ): Response<ProductDetailResponse>

    // endregion

    // region cart and store checkout
    @GET("cart")
    suspend fun fetchCart(
        @Query("store_id") storeId: Int,
        @Query("customer_id") customerId: Int
    ): Response<StoreCartResponse>

    /**
     * Adding, editing and applying a coupon all answer EditCartResponse.
     */
    @POST("cart/add")
    suspend fun addCartItem(@Body params: AddCartItemParams): Response<EditCartResponse>

    /** Sets an item's quantity; 0 removes it. */
    @POST("cart/edit")
    suspend fun editCartItem(@Body params: EditCartItemParams): Response<EditCartResponse>

    /**
     * The coupon and its cart go in the body.
     */
    @POST("cart/coupon")
    suspend fun applyCartCoupon(@Body params: CartCouponParams): Response<EditCartResponse>

    /**
     * Takes a JsonObject so the caller can add fields, such as user_id, to any checkout shape.
     */
    @retrofit2.http.POST("checkout/order-value")
    suspend fun getOrderValue(@retrofit2.http.Body storeCheckout: com.google.gson.JsonObject): Response<com.data.model.store.server.GetOrderValueResponse>

    @GET("stores/{storeId}/payment-options")
    suspend fun fetchPaymentOptions(@retrofit2.http.Path("storeId") storeId: Int): Response<com.data.model.store.server.StorePaymentOptionsResponse>

    /**
     * Takes the same body shape as getOrderValue.
     */
    @retrofit2.http.POST("checkout/orders")
    suspend fun addOrder(@retrofit2.http.Body storeCheckout: com.google.gson.JsonObject): Response<com.data.model.store.server.StoreAddOrderResponse>

    /**
     * The order id comes first and goes in the path, and store_id goes in the query;
     * StorePaymentInteractor takes them in the other order and swaps them here.
     */
    @GET("checkout/orders/{orderId}/installments")
    suspend fun fetchCreditInstallments(@retrofit2.http.Path("orderId") orderId: Int, @retrofit2.http.Query("store_id") storeId: Int): Response<com.data.model.store.server.StoreGetCreditInstallmentsResponse>

    @retrofit2.http.POST("payment/credit")
    suspend fun payCredit(@retrofit2.http.Body params: com.data.model.store.server.StoreCreditParams): Response<com.data.model.store.server.StorePaymentCreditResponse>

    /**
     * The order id is a String here and in payPix, but an Int in the installments and order calls.
     */
    @retrofit2.http.POST("payment/billet/{orderId}")
    suspend fun payBillet(@retrofit2.http.Path("orderId") orderId: String): Response<com.data.model.store.server.StorePaymentBilletResponse>

    @retrofit2.http.POST("payment/pix/{orderId}")
    suspend fun payPix(@retrofit2.http.Path("orderId") orderId: String): Response<com.data.model.store.server.StorePaymentPixResponse>
    // endregion

    // region store orders
    @GET("orders")
    suspend fun fetchStoreOrders(
        @retrofit2.http.Query("customer_email") email: String?
    ): Response<com.data.model.store.server.StoreOrderListResponse>

    /**
     * The store orders path, unlike Service.fetchOrder on the main API.
     */
    @GET("stores/{storeId}/orders/{orderId}")
    suspend fun fetchOrder(
        @retrofit2.http.Path("storeId") storeId: Int,
        @retrofit2.http.Path("orderId") orderId: Int
    ): Response<com.data.model.store.server.StoreGetOrderResponse>

    // endregion
}
