/*
 * A charge result that Gson reads and Android parcels through hand-written code. Challenge is not
 * Parcelable, so it is flattened into two strings on write and rebuilt on read. The field order
 * written in writeToParcel must match the order read in createFromParcel exactly.
 */
package com.data.model.tickets

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** One charge of an order: a card charge (maybe with a 3-D Secure challenge), a billet, a Pix or an AME link. */
data class PaymentTransaction(
    @SerializedName("amount") val amount: Double?,
    @SerializedName("challenge") val challenge: Challenge?,
    @SerializedName("deep_link") val deepLink: String?,
    @SerializedName("billet_bar_code") val billetBarCode: String?,
    @SerializedName("billet_expiration_date") val billetExpirationDate: String?,
    @SerializedName("authentication_url") val authenticationUrl: String?,
    @SerializedName("auto_review_url") val autoReviewUrl: String?
) : Parcelable {

    /**
     * A 3-D Secure challenge: its raw payload and the transaction id it belongs to.
     */
    data class Challenge(
        @SerializedName("raw") val raw: String,
        @SerializedName("transaction_id") val transactionId: String
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        /**
         * writeValue keeps a null amount, which writeDouble could not. readValue reads it back in
         * createFromParcel.
         */
        parcel.writeValue(amount)
        /**
         * A null challenge writes two null strings.
         */
        parcel.writeString(challenge?.raw)
        parcel.writeString(challenge?.transactionId)
        /**
         * Writes the five strings in constructor order, which createFromParcel reads back
         * positionally.
         */
        listOf(deepLink, billetBarCode, billetExpirationDate, authenticationUrl, autoReviewUrl).forEach(parcel::writeString)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PaymentTransaction> {
        override fun createFromParcel(parcel: Parcel): PaymentTransaction {
            // readValue needs a class loader to rebuild the boxed Double, or null.
            val amount = parcel.readValue(Double::class.java.classLoader) as Double?
            val raw = parcel.readString()
            val transactionId = parcel.readString()
            // The Challenge is rebuilt only if both strings are present. For example, a null
            // challenge writes two nulls and reads back as null.
            return PaymentTransaction(
                amount, if (raw != null && transactionId != null) Challenge(raw, transactionId) else null,
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString()
            )
        }

        /**
         * Each slot starts as null.
         */
        override fun newArray(size: Int): Array<PaymentTransaction?> = arrayOfNulls(size)
    }
}
