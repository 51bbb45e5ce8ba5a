/*
 * A store product category as Gson reads it from JSON.
 */
package com.data.model.store

import com.google.gson.annotations.SerializedName

data class StoreCategory(
    @SerializedName("category_id") val categoryId: Int?,
    @SerializedName("name") val name: String?
)
