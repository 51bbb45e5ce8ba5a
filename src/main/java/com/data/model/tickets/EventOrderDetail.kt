/*
 * A ticket order as the server answers it: its status, payment type and instalments. Each
 * instalment can carry billet barcodes or Pix links. Unlike most models here, EventOrderDetail
 * does not extend BaseResponse; it arrives wrapped in EventOrderDetailResponse.
 */
package com.data.model.tickets

import com.data.model.store.server.BaseResponse
import com.google.gson.annotations.SerializedName

/** A ticket order and its instalments. Payment type ids: 7 boleto, 22 Pix. */
class EventOrderDetail(
    @SerializedName("id") val id: Int?,
    @SerializedName("status_id") val statusId: Int?,
    @SerializedName("payment_type") val paymentType: PaymentType?,
    @SerializedName("order_installments") val orderInstallments: List<OrderInstallment>?
) {
    class PaymentType(@SerializedName("id") val id: Int?, @SerializedName("name") val name: String?)

    /**
     * id and expirationDate are non-null in the Kotlin type. billets and pixList hold this
     * instalment's payment documents and can be null.
     */
    class OrderInstallment(
        @SerializedName("id") val id: Int,
        @SerializedName("number") val number: Int?,
        @SerializedName("expiration_date") val expirationDate: String,
        @SerializedName("amount") val amount: Double?,
        @SerializedName("billets") val billets: List<Billet>?,
        @SerializedName("pix_list") val pixList: List<Pix>?
    )

    /**
     * A billet's barcode text.
     */
    class Billet(@SerializedName("barcode") val barcode: String)

    /**
     * A Pix payment link.
     */
    class Pix(@SerializedName("url") val url: String)
}

/**
 * result is null when the JSON lacks it.
 */
class EventOrderDetailResponse(@SerializedName("result") val result: EventOrderDetail?) : BaseResponse()
