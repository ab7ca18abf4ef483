/*
 * Parcelable summary of an id, a name and a department, written as one int and then two strings.
 */
package com.peldetor.deskassignment.models

import android.os.Parcel
import android.os.Parcelable

data class UserLight(val id: Int, val name: String, val department: String) : Parcelable {
    companion object CREATOR : Parcelable.Creator<UserLight> {
        /**
         * Reads in the same order that writeToParcel writes; if either string comes back null, the
         * !! calls throw NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): UserLight {
            return UserLight(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<UserLight?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(department)
    }
}
