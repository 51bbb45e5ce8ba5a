package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse
import com.google.gson.annotations.SerializedName

class EventSeatsResponse(@SerializedName("result") val result: EventSeatsResult) : BaseResponse()

/** The seat map page to show and the token that holds the seats chosen on it. */
data class EventSeatsResult(
    @SerializedName("url") val url: String,
    @SerializedName("seats_hold_token") val seatsHoldToken: String
)
