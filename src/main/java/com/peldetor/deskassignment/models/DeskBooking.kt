/*
 * Carries one desk booking between Android components by flattening it into a Parcel and
 * rebuilding it from one. writeToParcel and CREATOR.createFromParcel must handle the eleven fields
 * in the same order and with the same types, because a Parcel stores no field names.
 */
package com.peldetor.deskassignment.models

import android.os.Parcel
import android.os.Parcelable

data class DeskBooking(
    val id: Int,
    val startDate: String,
    val endDate: String,
    val startHour: String,
    val endHour: String,
    val floorDeskId: Int,
    val canceled: Boolean,
    val confirmed: Boolean,
    val isPermanentAssign: Boolean,
    val employeeName: String,
    val employeeDepartment: String
) : Parcelable {

    /**
     * Booleans are written as ints, 1 for true and 0 for false, since the reader turns them back
     * with != 0; any reordering here must be mirrored in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
        parcel.writeString(startHour)
        parcel.writeString(endHour)
        parcel.writeInt(floorDeskId)
        parcel.writeInt(if (canceled) 1 else 0)
        parcel.writeInt(if (confirmed) 1 else 0)
        parcel.writeInt(if (isPermanentAssign) 1 else 0)
        parcel.writeString(employeeName)
        parcel.writeString(employeeDepartment)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeskBooking> {
        override fun createFromParcel(parcel: Parcel): DeskBooking {
            // Each readString()!! throws a NullPointerException if a null string was read.
            return DeskBooking(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<DeskBooking?> {
            return arrayOfNulls(size)
        }
    }
}
