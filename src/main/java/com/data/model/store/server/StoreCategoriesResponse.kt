/*
 * The store's categories, with BaseResponse status. The list is null when absent.
 */
package com.data.model.store.server

import com.data.model.store.StoreCategory
import com.google.gson.annotations.SerializedName

class StoreCategoriesResponse(@SerializedName("categories") val categories: List<StoreCategory>?) : BaseResponse()
