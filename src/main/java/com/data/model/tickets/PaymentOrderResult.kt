/*
 * Holds the result of a payment order as mapped from JSON by Gson's SerializedName keys, and
 * flattens it into an Android Parcel and back. writeToParcel and createFromParcel must handle the
 * fields in the same order. Nullable numbers and the transaction list are each preceded by a 1/0
 * presence flag, while nullable strings go through writeString directly.
 */
package com.data.model.tickets

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PaymentOrderResult(
    @SerializedName("message") val message: String?,
    @SerializedName("payment_type") val paymentType: String?,
    @SerializedName("status_id") val statusId: Int?,
    @SerializedName("order_id") val orderId: Int?,
    @SerializedName("installment") val installment: Int?,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("transactions") val transactions: List<PaymentTransaction>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        parcel.writeString(paymentType)
        // Presence flag, then value: a statusId of 5 writes 1 and then 5, while null writes only
        // 0, so the reader knows whether a second int follows.
        parcel.writeInt(statusId?.let { 1 } ?: 0)
        statusId?.let { parcel.writeInt(it) }
        parcel.writeInt(orderId?.let { 1 } ?: 0)
        orderId?.let { parcel.writeInt(it) }
        parcel.writeInt(installment?.let { 1 } ?: 0)
        installment?.let { parcel.writeInt(it) }
        parcel.writeString(createdAt)
        parcel.writeInt(transactions?.let { 1 } ?: 0)
        // A list of two transactions writes 1, then 2, then each transaction's own fields in turn;
        // an empty list writes 1 and then 0.
        transactions?.let { parcel.writeInt(it.size)
            transactions.forEach { it.writeToParcel(parcel, flags) }
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PaymentOrderResult> {
        override fun createFromParcel(parcel: Parcel): PaymentOrderResult {
            // Arguments are evaluated left to right, so each read consumes the parcel in exactly
            // the order writeToParcel wrote it.
            return PaymentOrderResult(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    ArrayList<PaymentTransaction>(size).also {
                        repeat(size) { _ ->
                            it.add(PaymentTransaction.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<PaymentOrderResult?> {
            return arrayOfNulls(size)
        }
    }
}
