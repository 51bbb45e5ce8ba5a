/*
 * The store cart answer: its lines and totals, plus BaseResponse status. cart is null when the
 * JSON lacks it.
 */
package com.data.model.store.server

import com.data.model.store.StoreCartItem
import com.google.gson.annotations.SerializedName

class StoreCartResponse(@SerializedName("cart") val cart: Cart?) : BaseResponse() {
    /**
     * All totals come from the server as they are; none are computed here from products.
     */
    class Cart(
        @SerializedName("products") val products: List<StoreCartItem>?,
        @SerializedName("total_items") val totalItems: Int?,
        @SerializedName("total_tax") val totalTax: Double?,
        @SerializedName("total_products") val totalProducts: Double?,
        @SerializedName("total_amount") val totalAmount: Double?,
        @SerializedName("total_discount") val totalDiscount: Double?
    )
}
