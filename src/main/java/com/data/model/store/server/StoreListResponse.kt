/*
 * The list of stores, with BaseResponse's status fields.
 */
package com.data.model.store.server

import com.data.model.store.Store
import com.google.gson.annotations.SerializedName

class StoreListResponse(@SerializedName("stores") val stores: List<Store>) : BaseResponse()
