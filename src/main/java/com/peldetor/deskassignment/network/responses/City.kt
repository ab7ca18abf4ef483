/*
 * Parcel form of a city, written field by field and read back in the same order; Country's parcel
 * code reads its cities through this CREATOR, and the locations go through Location's own parcel
 * code.
 */
package com.peldetor.deskassignment.network.responses

import android.os.Parcel
import android.os.Parcelable

/**
 * A city of a Country, with its locations (the floors a user can pick).
 */
data class City(
    val id: Int,
    val name: String,
    val imageUrl: String?,
    val locations: List<Location>
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<City> {
        override fun createFromParcel(parcel: Parcel): City {
            // Same order as writeToParcel.
            return City(parcel.readInt(), parcel.readString()!!, parcel.readString(), parcel.createTypedArrayList(Location)!!)
        }

        override fun newArray(size: Int): Array<City?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        // imageUrl may be null, and a Parcel carries a null string, which is why only name is read
        // back with !!.
        parcel.writeString(imageUrl)
        parcel.writeTypedList(locations)
    }

    override fun describeContents(): Int {
        return 0
    }
}
