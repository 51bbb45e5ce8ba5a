/*
 * Describes a ticket with price, tax and allotment figures plus a mutable seat. It writes itself
 * to an Android Parcel field by field in a fixed order, and createFromParcel reads the fields back
 * in that same order.
 */
package com.data.model.tickets

import android.os.Parcel
import android.os.Parcelable

data class Ticket(
    val id: Int,
    val name: String,
    val price: Double,
    val tax: Double,
    val allotment: Int,
    val allotment_name: String,
    val tax_value: Double,
    val unit_price: Double,
    var seat: String?,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeDouble(price)
        parcel.writeDouble(tax)
        parcel.writeInt(allotment)
        parcel.writeString(allotment_name)
        parcel.writeDouble(tax_value)
        parcel.writeDouble(unit_price)
        parcel.writeString(seat)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Ticket> {
        /**
         * The !! asserts the strings written from the non-null name and allotment_name. Seat,
         * written from a nullable var, is read without it, so it may come back null.
         */
        override fun createFromParcel(parcel: Parcel) = Ticket(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<Ticket?> = arrayOfNulls(size)
    }
}
