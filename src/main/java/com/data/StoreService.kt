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

    @GET("stores/{storeId}/categories")
    suspend fun fetchStoreCategories(@Path("storeId") storeId: Int): Response<StoreCategoriesResponse>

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

    @POST("cart/add")
    suspend fun addCartItem(@Body params: AddCartItemParams): Response<EditCartResponse>

    /** Sets an item's quantity; 0 removes it. */
    @POST("cart/edit")
    suspend fun editCartItem(@Body params: EditCartItemParams): Response<EditCartResponse>

    @POST("cart/coupon")
    suspend fun applyCartCoupon(@Body params: CartCouponParams): Response<EditCartResponse>

    // endregion

    // region store orders
    @GET("orders")
    suspend fun fetchStoreOrders(
        @retrofit2.http.Query("customer_email") email: String?
    ): Response<com.data.model.store.server.StoreOrderListResponse>

    // endregion
}
