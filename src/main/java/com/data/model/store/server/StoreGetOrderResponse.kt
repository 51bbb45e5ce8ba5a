/*
 * One store order answer. StoreOrder and its nested StoreInfo and Product use kotlinx @Parcelize,
 * which generates the parcel code from the primary-constructor properties, so an order can be put
 * into an Intent or Bundle. Because the generated code writes every property, each nested type
 * must itself be Parcelable, and adding a property of a non-parcelable type breaks the build. The
 * outer response is not Parcelable; only storeOrder is meant to travel between screens.
 */
package com.data.model.store.server

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** One store order with its products, shipping, payment and status. */
class StoreGetOrderResponse(@SerializedName("store_order") val storeOrder: StoreOrder?) : BaseResponse() {

    /** Status ids: 1 received, 15 payment approved, 18 sent, 5 delivered, 7 cancelled. */
    @Parcelize
    class StoreOrder(
        @SerializedName("order_id") val orderId: Int?,
        @SerializedName("store_info") val storeInfo: StoreInfo?,
        @SerializedName("products") val products: List<Product>?,
        @SerializedName("total") val total: Double?,
        @SerializedName("shipping_code") val shippingCode: String?,
        @SerializedName("shipping_address") val shippingAddress: String?,
        @SerializedName("config_pickup_address") val configPickupAddress: String?,
        @SerializedName("config_pickup_office_hours") val configPickupOfficeHours: String?,
        @SerializedName("payment_code") val paymentCode: String?,
        @SerializedName("order_status_id") val orderStatusId: Int?,
        @SerializedName("qr_code") val qrCode: String?
    ) : Parcelable {

        /**
         * This must be Parcelable because StoreOrder's generated parcel code writes it as a field.
         */
        @Parcelize
        class StoreInfo(@SerializedName("store_id") val storeId: Int?, @SerializedName("name") val name: String?) : Parcelable

        /**
         * This must be Parcelable because StoreOrder's parcel writes the whole products list,
         * element by element.
         */
        @Parcelize
        class Product(
            @SerializedName("product_id") val productId: Int?,
            @SerializedName("name") val name: String?,
            @SerializedName("price") val price: Double?,
            @SerializedName("quantity") val quantity: Int?
        ) : Parcelable
    }
}
