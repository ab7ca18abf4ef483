/*
 * Holds one of the user's desk bookings and lets it be passed between Android components as a
 * Parcelable. writeToParcel writes the ten fields in declaration order, and the Parcel
 * constructor, reached through CREATOR, reads them back in exactly that order.
 */
package com.peldetor.deskassignment.models

import android.os.Parcel
import android.os.Parcelable

data class MyBooking(
    val id: Int,
    val deskNo: Int,
    val deskName: String,
    val startDay: String,
    val endDay: String,
    val interval: String,
    val locationName: String,
    val floorPlanId: Int,
    val confirmed: Boolean,
    val isPermanentAssign: Boolean
) : Parcelable {
    /**
     * Reads must follow the same order and types as writeToParcel; reordering either side shifts
     * every later value. The !! on each string cannot fail for a parcel written by this class,
     * because its string fields are non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(deskNo)
        parcel.writeString(deskName)
        parcel.writeString(startDay)
        parcel.writeString(endDay)
        parcel.writeString(interval)
        parcel.writeString(locationName)
        parcel.writeInt(floorPlanId)
        // Booleans are stored as 1 or 0, and the constructor turns them back with != 0.
        parcel.writeInt(if (confirmed) 1 else 0)
        parcel.writeInt(if (isPermanentAssign) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild MyBooking objects from a
     * parcel.
     */
    companion object CREATOR : Parcelable.Creator<MyBooking> {
        override fun createFromParcel(parcel: Parcel): MyBooking {
            return MyBooking(parcel)
        }

        override fun newArray(size: Int): Array<MyBooking?> {
            return arrayOfNulls(size)
        }
    }

}
