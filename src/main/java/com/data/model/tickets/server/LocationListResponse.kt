package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse
import com.google.gson.annotations.SerializedName

/** The cities that have events. */
class LocationListResponse(@SerializedName("result") val result: List<String>) : BaseResponse()
