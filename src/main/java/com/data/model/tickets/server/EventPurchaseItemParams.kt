package com.data.model.tickets.server

import com.google.gson.annotations.SerializedName

/** One ticket type to reserve: how many, its code if it needs one and, on a seat map, the seat. */
data class EventPurchaseItemParams(
    @SerializedName("quantity") val quantity: Int,
    @SerializedName("id") val id: Int,
    @SerializedName("password") val password: String?,
    @SerializedName("seat") val seat: String?,
    @SerializedName("seats_hold_token") val seatsHoldToken: String?
)
