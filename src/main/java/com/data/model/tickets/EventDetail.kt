/*
 * EventDetail carries one event's details, including place, payment options, sales state, agencies
 * and a liked flag, and can be passed between Android components through a Parcel. writeToParcel
 * and the Parcel constructor must use exactly the same field order and encoding, because Parcel
 * values carry no names. The nullable doubles, booleans and end time each use a presence flag, the
 * start date goes through Java serialization, and the agency list is written as a count followed
 * by each agency's own parcel data.
 */
package com.data.model.tickets

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class EventDetail(
        val id: Int,
        val date: String?,
        val hour: String?,
        val label: String?,
        val name: String?,
        val slug: String?,
        val cover: String?,
        val place: String?,
        val latitude: Double?,
        val longitude: Double?,
        val zipcode: String?,
        val address: String?,
        val city: String?,
        val show_maps: Boolean?,
        val category: String?,

        val payment_credit: Boolean?,
        val payment_billet: Boolean?,
        val payment_ame: Boolean?,
        val full_address:String?,
        val description: String,
        val salesClosed:Boolean,
        val salesStartDate: Date?,
        val seats_enable: Boolean,
        val agencies: MutableList<Agency>,
        val event_start_millis:Long,
        val event_end_millis:Long?,
        var user_liked: Boolean,
        ):Parcelable {

    // Nullable values are preceded by a presence flag (0 = null, 1 = value follows)
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readDouble(),
            if (parcel.readInt() == 0) null else parcel.readDouble(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            parcel.readString(),
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readSerializable() as Date?,
            parcel.readInt() != 0,
            mutableListOf<Agency>().apply {
                // The count written by writeToParcel comes first, and each Agency then reads its
                // own fields from the same parcel in turn. A count of zero leaves the list empty.
                repeat(parcel.readInt()) {
                    add(Agency.CREATOR.createFromParcel(parcel))
                }
            },
            parcel.readLong(),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            parcel.readInt() != 0
    )

    /**
     * Any field that is added, removed or moved here must be changed in the same way in the Parcel
     * constructor, or every later field will be read from the wrong bytes. For example, a null
     * latitude writes a single 0, while a latitude of 12.5 writes 1 followed by 12.5.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(date)
        parcel.writeString(hour)
        parcel.writeString(label)
        parcel.writeString(name)
        parcel.writeString(slug)
        parcel.writeString(cover)
        parcel.writeString(place)
        if (latitude == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeDouble(latitude)
        }
        if (longitude == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeDouble(longitude)
        }
        parcel.writeString(zipcode)
        parcel.writeString(address)
        parcel.writeString(city)

        // A nullable Boolean takes one or two ints: null writes 0, true writes 1 then 1, and false
        // writes 1 then 0.
        if (show_maps == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(if (show_maps) 1 else 0)
        }
        parcel.writeString(category)

        if (payment_credit == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(if (payment_credit) 1 else 0)
        }
        if (payment_billet == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(if (payment_billet) 1 else 0)
        }
        if (payment_ame == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(if (payment_ame) 1 else 0)
        }
        parcel.writeString(full_address)
        // The constructor reads this value back with !!, which works because description is a
        // non-null String and so is always written.
        parcel.writeString(description)
        parcel.writeInt(if (salesClosed) 1 else 0)
        // A null salesStartDate is written as a null serializable and comes back as null through
        // the Date? cast.
        parcel.writeSerializable(salesStartDate)
        parcel.writeInt(if (seats_enable) 1 else 0)
        // The size is written before the elements so the reader knows how many agencies follow.
        parcel.writeInt(agencies.size)
        agencies.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeLong(event_start_millis)
        if (event_end_millis == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeLong(event_end_millis)
        }
        // user_liked is mutable, so whatever value it holds at the moment of writing is the one
        // that is sent.
        parcel.writeInt(if (user_liked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the Parcelable creator through a static field named CREATOR, which this
     * companion object provides.
     */
    companion object CREATOR : Parcelable.Creator<EventDetail> {
        override fun createFromParcel(parcel: Parcel): EventDetail {
            return EventDetail(parcel)
        }

        /**
         * The array starts filled with nulls, and the framework fills in the entries.
         */
        override fun newArray(size: Int): Array<EventDetail?> {
            return arrayOfNulls(size)
        }
    }


}
