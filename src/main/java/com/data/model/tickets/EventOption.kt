/*
 * Holds an event's purchase rules and accepted payment methods, filled from JSON by Gson through
 * the serialized key names, and lets Android pass it between components as a Parcelable.
 * writeToParcel flattens the fields into a fixed sequence of primitives, and
 * CREATOR.createFromParcel reads that same sequence back to build a new instance. Both must
 * therefore list the fields in the same order with the same encodings. A nullable boolean takes
 * one int as a presence flag plus, only when present, one int for the value.
 */
package com.data.model.tickets

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class EventOption(
    @SerializedName("limit_per_user")
    val limit: Int,
    @SerializedName("group_ticket")
    val groupTicket: Boolean?,
    @SerializedName("installment_quantity")
    val installmentQuantity: Int,
    @SerializedName("installment_interest")
    val installmentInterest: Double,
    @SerializedName("interest_from_number_of_quantity")
    val interestFromNumberOfQuantity: Int,
    @SerializedName("seats_enable")
    val seatsEnable: Boolean?,
    @SerializedName("payment_credit")
    val paymentCredit: Boolean,
    @SerializedName("payment_tap")
    val paymentTap: Boolean,
    @SerializedName("payment_billet")
    val paymentBillet: Boolean,
    @SerializedName("payment_credit_3ds")
    val paymentCredit3ds: Boolean?,
    @SerializedName("payment_ame")
    val paymentAme: Boolean,
    @SerializedName("payment_transfer")
    val paymentTransfer: Boolean,
    @SerializedName("payment_pix")
    val paymentPix: Boolean,
    @SerializedName("sub_event_in_list")
    val subEventInList: Boolean?,
    @SerializedName("sub_event_list_description")
    val subEventListDescription: String?,
    @SerializedName("installment_billet_interest")
    val installmentBilletInterest: Double,
    @SerializedName("payment_billet_max_installment")
    val paymentBilletMaxInstallment: Int
): Parcelable {
    /**
     * Writes the fields in declaration order. A field added to the constructor needs a write here
     * and a matching read in createFromParcel at the same position, or every later read shifts.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(limit)
        // Null writes a single 0, while a present value writes 1 and then 1 or 0, so false becomes
        // 1,0 and true becomes 1,1.
        if (groupTicket == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (groupTicket) 1 else 0)
        }
        parcel.writeInt(installmentQuantity)
        parcel.writeDouble(installmentInterest)
        parcel.writeInt(interestFromNumberOfQuantity)
        if (seatsEnable == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (seatsEnable) 1 else 0)
        }
        // Non-null booleans skip the presence flag and take one int each: 1 for true, 0 for false.
        parcel.writeInt(if (paymentCredit) 1 else 0)
        parcel.writeInt(if (paymentTap) 1 else 0)
        parcel.writeInt(if (paymentBillet) 1 else 0)
        if (paymentCredit3ds == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (paymentCredit3ds) 1 else 0)
        }
        parcel.writeInt(if (paymentAme) 1 else 0)
        parcel.writeInt(if (paymentTransfer) 1 else 0)
        parcel.writeInt(if (paymentPix) 1 else 0)
        if (subEventInList == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (subEventInList) 1 else 0)
        }
        // writeString accepts null, so the optional description needs no separate flag.
        parcel.writeString(subEventListDescription)
        parcel.writeDouble(installmentBilletInterest)
        parcel.writeInt(paymentBilletMaxInstallment)
    }

    /**
     * Returns 0 because the parcel carries only primitives and a string, with no special objects
     * such as file descriptors.
     */
    override fun describeContents(): Int { return 0 }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's
     * Parcelable machinery reads when rebuilding instances.
     */
    companion object CREATOR: Parcelable.Creator<EventOption> {
        override fun createFromParcel(parcel: Parcel): EventOption {

            val limit = parcel.readInt()
            // The flag decides whether a second int is consumed. For 1,0 the flag is nonzero and
            // the next read gives false, while a 0 yields null and leaves the following int for
            // installmentQuantity.
            val groupTicket = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val installmentQuantity = parcel.readInt()
            val installmentInterest = parcel.readDouble()
            val interestFromNumberOfQuantity = parcel.readInt()
            val seatsEnable = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val paymentCredit = parcel.readInt() != 0
            val paymentTap = parcel.readInt() != 0
            val paymentBillet = parcel.readInt() != 0
            val paymentCredit3ds = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val paymentAme = parcel.readInt() != 0
            val paymentTransfer = parcel.readInt() != 0
            val paymentPix = parcel.readInt() != 0
            val subEventInList = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val subEventListDescription = parcel.readString()
            val installmentBilletInterest = parcel.readDouble()
            val paymentBilletMaxInstallment = parcel.readInt()

            return EventOption(
                limit = limit
                , groupTicket = groupTicket
                , installmentQuantity = installmentQuantity
                , installmentInterest = installmentInterest
                , interestFromNumberOfQuantity = interestFromNumberOfQuantity
                , seatsEnable = seatsEnable
                , paymentCredit = paymentCredit
                , paymentTap = paymentTap
                , paymentBillet = paymentBillet
                , paymentCredit3ds = paymentCredit3ds
                , paymentAme = paymentAme
                , paymentTransfer = paymentTransfer
                , paymentPix = paymentPix
                , subEventInList = subEventInList
                , subEventListDescription = subEventListDescription
                , installmentBilletInterest = installmentBilletInterest
                , paymentBilletMaxInstallment = paymentBilletMaxInstallment
            )
        }

        /**
         * Returns an array of the requested size holding only nulls, for the framework to fill.
         */
        override fun newArray(size: Int): Array<EventOption?> { return arrayOfNulls(size) }
    }
}
