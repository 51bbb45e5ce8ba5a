/*
 * Response models for paying a store order: its total, the payment methods, placing the order,
 * card instalments, and the results of credit, billet and Pix payments. Each response extends
 * BaseResponse, so each carries success, error and message. StoreCreditParams is the request body
 * for the credit payment.
 */
package com.data.model.store.server

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.data.model.tickets.Installment
import kotlinx.parcelize.Parcelize

/**
 * The order's total as the server computes it.
 */
class GetOrderValueResponse(@SerializedName("result") val result: Result?) : BaseResponse() {
    /**
     * amountTotal arrives as a string and is not parsed here.
     */
    data class Result(@SerializedName("amount_total") val amountTotal: String?)
}

class StorePaymentOptionsResponse(@SerializedName("payment_options") val paymentOptions: List<PaymentOption>?) : BaseResponse() {
    /**
     * code is non-null in the Kotlin type and identifies the method; title is its label.
     */
    data class PaymentOption(@SerializedName("code") val code: String, @SerializedName("title") val title: String?)
}

/**
 * The answer to placing the order.
 */
class StoreAddOrderResponse(@SerializedName("result") val result: Result?) : BaseResponse() {
    /**
     * orderId is a String here, while StoreCreditParams.orderId is an Int.
     */
    data class Result(@SerializedName("order_id") val orderId: String?)
}

/**
 * Reuses the ticket checkout's Installment model for the store's card options.
 */
class StoreGetCreditInstallmentsResponse(@SerializedName("installments") val installments: List<Installment>?) : BaseResponse()

class StorePaymentCreditResponse(@SerializedName("result") val result: Result?) : BaseResponse() {
    /**
     * A summary of the charged card: its masked or partial number string, the brand, and the
     * instalment count.
     */
    data class Result(
        @SerializedName("credit_card") val creditCard: String?,
        @SerializedName("brand") val brand: String?,
        @SerializedName("installment") val installment: Int?
    )
}

class StorePaymentBilletResponse(@SerializedName("billet") val billet: Billet?) : BaseResponse() {
    /**
     * Only Billet is Parcelable here, so the billet can be put into an Intent or Bundle.
     */
    @Parcelize
    data class Billet(
        @SerializedName("expiration") val expiration: String?,
        @SerializedName("barcode") val barcode: String?,
        @SerializedName("url") val url: String?
    ) : Parcelable
}

class StorePaymentPixResponse(@SerializedName("pix_data") val pixData: PixData?) : BaseResponse() {
    /**
     * The Pix charge: its amount, a link and an image, both given as strings.
     */
    data class PixData(
        @SerializedName("amount") val amount: Double?,
        @SerializedName("url") val url: String?,
        @SerializedName("image") val image: String?
    )
}

/** The card data the store's credit payment takes. */
data class StoreCreditParams(
    @SerializedName("order_id") val orderId: Int,
    @SerializedName("number") val number: String,
    @SerializedName("holder_name") val holderName: String,
    @SerializedName("holder_document") val holderDocument: String,
    @SerializedName("expiration_month") val expirationMonth: String,
    @SerializedName("expiration_year") val expirationYear: String,
    @SerializedName("cvv") val cvv: String,
    @SerializedName("brand") val brand: String?,
    @SerializedName("installment") val installment: Int?
)
