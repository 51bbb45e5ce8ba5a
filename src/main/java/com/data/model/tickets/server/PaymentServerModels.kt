/*
 * Holds the request and response bodies for card payment. A payment uses either a new card
 * (CreditCardParams) or a saved card (InstantBuyParams), and UserCardsResponse lists the saved
 * cards. The 3-D Secure steps are also here: CardinalTokenParams asks for a session, and
 * Validate3dsParams sends the order id with the processor's transaction id.
 */
package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse
import com.data.model.tickets.CardinalTransactionData
import com.data.model.tickets.OrderVerifyResult
import com.google.gson.annotations.SerializedName

/**
 * Full card data for a one-off payment, sent under the snake_case keys; installment may be null.
 */
data class CreditCardParams(
    @SerializedName("number") val number: String,
    @SerializedName("holder_name") val holderName: String,
    @SerializedName("holder_document") val holderDocument: String,
    @SerializedName("expiration_month") val expirationMonth: String,
    @SerializedName("expiration_year") val expirationYear: String,
    @SerializedName("cvv") val cvv: String,
    @SerializedName("brand") val brand: String?,
    @SerializedName("installment") val installment: Int?,
    @SerializedName("save_card") val saveCard: Boolean
)

/**
 * Pays with a saved card, such as one listed in UserCardsResponse, where only the CVV is typed
 * again.
 */
data class InstantBuyParams(
    @SerializedName("card_id") val cardId: Int,
    @SerializedName("cvv") val cvv: String,
    @SerializedName("installment") val installment: Int?
)

class UserCardsResponse(@SerializedName("result") val result: List<UserCardResult>) : BaseResponse()

/**
 * Carries no data of its own; only the BaseResponse fields matter.
 */
class Validate3dsResponse : BaseResponse()

/**
 * result is null when the answer has nothing under "result".
 */
class CardinalTokenResponse(@SerializedName("result") val result: CardinalTransactionData?) : BaseResponse()

class OrderVerifyResponse(@SerializedName("result") val result: OrderVerifyResult?) : BaseResponse()

/** Asks for a 3-D Secure session: a new card (number, expiry "MM/YYYY") or a saved one. */
data class CardinalTokenParams(
    @SerializedName("card_number") val cardNumber: String? = null,
    @SerializedName("expiry") val expiry: String? = null,
    @SerializedName("card_id") val cardId: Int? = null
)

data class Validate3dsParams(
    @SerializedName("order_id") val orderId: Int?,
    @SerializedName("processor_transaction_id") val processorTransactionId: String?
)
