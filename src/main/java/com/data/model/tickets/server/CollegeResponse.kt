package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse
import com.google.gson.annotations.SerializedName

class CollegeResponse(@SerializedName("result") val result: List<CollegeResult>) : BaseResponse()

data class CollegeResult(@SerializedName("id") val id: Int, @SerializedName("name") val name: String) {
    /** The searchable list shows and filters by this text. */
    override fun toString() = name
}
