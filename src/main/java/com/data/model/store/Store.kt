/*
 * Holds a store and its product list as Gson parses them from JSON through the SerializedName
 * keys, and can be written to a Parcel to travel in a Bundle or Intent. Every property is
 * nullable.
 */
package com.data.model.store

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Modelo que admite ser parseado (serializado)
 * de un bundle o de un Intent.
 */
@Parcelize
data class Store(
    @SerializedName("products") val products: List<Product>?,
    @SerializedName("store_id") val storeId: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("logo") val logo: String?,
    @SerializedName("link") val link: String?,
    @SerializedName("banner") val banner: String?
) : Parcelable {

    /**
     * Product is Parcelable as well, which lets the products list be written along with its Store.
     */
    @Parcelize
    data class Product(
        @SerializedName("product_id") val productId: Int?,
        @SerializedName("name") val name: String?,
        @SerializedName("image") val image: String?,
        @SerializedName("href") val href: String?,
        @SerializedName("price") val price: Double?
    ) : Parcelable
}
