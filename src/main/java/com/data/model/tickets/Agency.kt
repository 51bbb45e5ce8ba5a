/*
 * An event organiser model that Gson reads and Android parcels through hand-written code. The
 * parcel layout is id, name, logo, in that order.
 */
package com.data.model.tickets

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** An agency (organiser) of events. Parcelled by hand, as EventDetail reads it with CREATOR. */
data class Agency(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("logo") val logo: String?
) : Parcelable {

    /**
     * Reads in the same order writeToParcel writes: Int, then two nullable strings. Changing the
     * order on one side only scrambles the fields.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // id is written with writeInt, so it must stay a non-null Int.
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(logo)
    }

    /**
     * The object holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Agency> {
        override fun createFromParcel(parcel: Parcel): Agency = Agency(parcel)

        /**
         * Each slot starts as null.
         */
        override fun newArray(size: Int): Array<Agency?> = arrayOfNulls(size)
    }
}
