/*
 * The user's store orders as Gson reads them. Each row names a product and its quantity under an
 * order id, and its nested Order holds the store and the total.
 */
package com.data.model.store.server

import com.google.gson.annotations.SerializedName

/** The user's store orders, one row per order. */
class StoreOrderListResponse(@SerializedName("products") val products: List<Product>?) : BaseResponse() {

    /**
     * Several rows can share one orderId. Each row carries a single product name and quantity.
     */
    class Product(
        @SerializedName("order_id") val orderId: Int?,
        @SerializedName("name") val name: String?,
        @SerializedName("quantity") val quantity: Int?,
        @SerializedName("order") val order: Order?
    )

    /**
     * dateAdded stays as the server's string; nothing parses it here.
     */
    class Order(
        @SerializedName("store_info") val storeInfo: StoreInfo?,
        @SerializedName("total") val total: Double?,
        @SerializedName("date_added") val dateAdded: String?
    )

    /**
     * The store that sold the order.
     */
    class StoreInfo(
        @SerializedName("store_id") val storeId: Int?,
        @SerializedName("name") val name: String?
    )
}
