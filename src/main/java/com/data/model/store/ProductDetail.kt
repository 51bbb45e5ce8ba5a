/*
 * Gson models for one store product, its options and each option's values. Every field is
 * nullable, so a key missing from the JSON reads as null.
 */
package com.data.model.store

import com.google.gson.annotations.SerializedName

data class ProductDetail(
    @SerializedName("product_id") val productId: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("image") val image: String?,
    @SerializedName("price") val price: Double?,
    @SerializedName("options") val options: List<Option>?
) {
    /** An option of the product (e.g. colour) and the values to pick from. */
    data class Option(
        @SerializedName("option_id") val optionId: Int?,
        @SerializedName("name") val name: String?,
        @SerializedName("values") val values: List<ProductOptionValue>?
    ) {
        /**
         * One value of an option, such as a single colour, which can have its own image.
         */
        data class ProductOptionValue(
            @SerializedName("value_id") val valueId: Int?,
            @SerializedName("name") val name: String?,
            @SerializedName("image") val image: String?
        )
    }
}
