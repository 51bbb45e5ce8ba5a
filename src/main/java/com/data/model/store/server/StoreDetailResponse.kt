/*
 * One store's details, with BaseResponse's status fields.
 */
package com.data.model.store.server

import com.data.model.store.Store
import com.google.gson.annotations.SerializedName

class StoreDetailResponse(@SerializedName("store") val store: Store?) : BaseResponse()
