package com.peldetor.deskassignment.network.responses

import android.os.Parcel
import android.os.Parcelable

/**
 * A country of the locations tree, with its cities. Parcelable, as the location screens pass
 * arrays of countries as navigation arguments.
 */
data class Country(
    val id: Int,
    val name: String,
    val imageUrl: String?,
    val cities: List<City>
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Country> {
        override fun createFromParcel(parcel: Parcel): Country {
            // Same order as writeToParcel.
            return Country(parcel.readInt(), parcel.readString()!!, parcel.readString(), parcel.createTypedArrayList(City)!!)
        }

        override fun newArray(size: Int): Array<Country?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(imageUrl)
        parcel.writeTypedList(cities)
    }

    override fun describeContents(): Int {
        return 0
    }
}
