package com.data.model.store

import com.google.gson.annotations.SerializedName

/** One line of a store cart; option holds the product options chosen for it. */
data class StoreCartItem(
    @SerializedName("cart_id") val cartId: Int?,
    @SerializedName("product_id") val productId: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("price") val price: Double?,
    @SerializedName("quantity") val quantity: Int?,
    @SerializedName("image") val image: String?,
    @SerializedName("option") val option: List<Option>?
) {
    data class Option(
        @SerializedName("name") val name: String?,
        @SerializedName("value") val value: String?
    )
}
