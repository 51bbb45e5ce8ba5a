package com.data.model.tickets.server

import com.google.gson.annotations.SerializedName

/**
 * JSON keys come from SerializedName, so properties can be renamed freely but keys cannot.
 * Optional blocks default to null, and are sent as null (the services' Gson serializes nulls).
 */
data class PaymentParams(
    @SerializedName("payment_type") val paymentType: String,
    @SerializedName("event_id") var eventId: Int,
    @SerializedName("user_address_id") val userAddressId: Int,
    @SerializedName("coupon_discount") val couponDiscount: String? = null,
    @SerializedName("credit_card") val creditCardParams: CreditCardParams? = null,
    @SerializedName("billet") val billetParams: BilletParams? = null,
    @SerializedName("pix") val pixParams: PixParams? = null,
    @SerializedName("instant_buy") val instantBuyParams: InstantBuyParams? = null,
    @SerializedName("questions_answers") var questionsAnswers: List<QuestionAnswerParams>? = null,
    @SerializedName("seats_hold_token") var seatsHoldToken: String? = null,
    @SerializedName("antifraud") var antiFraud: AntiFraud? = null,
    @SerializedName("tap") val tapParams: TapParams? = null
) {
    /** A card read by tap on phone: the kernel's data and key, debit or credit, in [installment] parts. */
    data class TapParams(
        @SerializedName("payment_data") val paymentData: String,
        @SerializedName("verification_key") val verificationKey: String?,
        @SerializedName("debit") val debit: Boolean,
        @SerializedName("installment") val installment: Int?
    )

    data class BilletParams(
        @SerializedName("installment") var installment: Int?
    )

    data class AntiFraud(
        @SerializedName("tds_reference_id") var tdsReferenceId: String?
    )
    data class PixParams(
        @SerializedName("installment") var installment: Int?
    )
}
