/*
 * Holds a location's id, name and booking-blocked flag, and packs them into a Parcel for passing
 * between Android components.
 */
package com.peldetor.deskassignment.network.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Location(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("areBookingsBlocked") val areBookingsBlocked: Boolean
): Parcelable {

    companion object CREATOR : Parcelable.Creator<Location> {
        override fun createFromParcel(parcel: Parcel): Location {
            // Kotlin evaluates arguments left to right, so the reads follow the write order: id,
            // name, then the flag as an int where any nonzero value means true.
            return Location(parcel.readInt(), parcel.readString()!!, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<Location?> {
            return arrayOfNulls(size)
        }
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(if (areBookingsBlocked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
