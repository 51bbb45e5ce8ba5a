/*
 * Gson reads these types from the server's list of ticket types for an event. Each
 * TicketTypeResult carries price, limits and whether a code is required. Those values feed the
 * EventPurchaseItemParams sent to reserve.
 */
package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse
import com.google.gson.annotations.SerializedName

/** The ticket types on sale for an event. */
class EventPurchaseResponse(@SerializedName("result") val result: List<TicketTypeResult>) : BaseResponse()

/**
 * minQuantity and maxQuantity are the server's bounds for a quantity. valueWithTax is the only
 * price field declared non-null; value and tax may be absent.
 */
data class TicketTypeResult(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String?,
    @SerializedName("lot") val lot: String?,
    @SerializedName("value") val value: Double?,
    @SerializedName("tax") val tax: Double?,
    @SerializedName("quantity") val quantity: Int?,
    @SerializedName("min_quantity") val minQuantity: Int,
    @SerializedName("max_quantity") val maxQuantity: Int,
    @SerializedName("value_with_tax") val valueWithTax: Double,
    @SerializedName("start_date") val startDate: String?,
    @SerializedName("need_password") val needPassword: Boolean
)
