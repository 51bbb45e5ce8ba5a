package com.data.model.tickets

import com.data.model.tickets.server.UserCardResult
import com.google.gson.annotations.SerializedName

/** An order's state as the verification sees it (status ids as PaymentOrderResult's). */
data class OrderVerifyResult(
    @SerializedName("order_id") val orderId: Int?,
    @SerializedName("status_id") val statusId: Int?
)

/** What the 3-D Secure SDK needs to start: the server's JWT and the reference sent back with the payment. */
data class CardinalTransactionData(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("reference_id") val referenceId: String?
)

data class UserCardsAndWallet(val cards: List<UserCardResult>, val walletBalance: Double)
