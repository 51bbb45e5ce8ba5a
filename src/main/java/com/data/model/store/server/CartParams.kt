/*
 * Request bodies for the store cart calls: adding a product with its chosen option values,
 * changing a line's quantity, and applying a coupon. Gson takes the JSON key names from the
 * SerializedName annotations.
 */
package com.data.model.store.server

import com.google.gson.annotations.SerializedName

/** The store API has no user token: the customer is named in every cart call. */
class AddCartItemParams(
    @SerializedName("store_id") val storeId: Int,
    @SerializedName("customer_id") val customerId: Int,
    @SerializedName("product_id") val productId: Int,
    @SerializedName("quantity") val quantity: Int,
    @SerializedName("value_ids") val valueIds: List<Int>
)

/**
 * cartId and quantity are nullable. By default Gson leaves null fields out of the JSON it writes,
 * so a null one is omitted from the body.
 */
class EditCartItemParams(
    @SerializedName("store_id") val storeId: Int,
    @SerializedName("customer_id") val customerId: Int,
    @SerializedName("cart_id") val cartId: Int?,
    @SerializedName("quantity") val quantity: Int?
)

/**
 * The coupon code is sent exactly as given.
 */
class CartCouponParams(
    @SerializedName("store_id") val storeId: Int,
    @SerializedName("customer_id") val customerId: Int,
    @SerializedName("coupon") val coupon: String
)
