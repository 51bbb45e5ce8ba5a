/*
 * Carries a phone, code and provider across Android Parcels, writing the three nullable strings in
 * one fixed order and reading them back in that order through CREATOR.
 */
package com.data.model.tickets.server

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PhoneVerificationParams(
    @SerializedName("phone") var phone: String? = null,
    @SerializedName("code") var code: String? = null,
    @SerializedName("provider") var provider: String? = null
) : Parcelable {

    /**
     * Write order must match createFromParcel, or values land in the wrong fields on read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(phone)
            writeString(code)
            writeString(provider)
        }
    }

    override fun describeContents() = 0

    /**
     * Parcelable requires this field name.
     */
    companion object CREATOR : Parcelable.Creator<PhoneVerificationParams> {
        override fun createFromParcel(parcel: Parcel) = PhoneVerificationParams(
            phone = parcel.readString(),
            code = parcel.readString(),
            provider = parcel.readString()
        )

        override fun newArray(size: Int): Array<PhoneVerificationParams?> = arrayOfNulls(size)
    }
}
