/*
 * Wraps one boolean booking flag so it can be passed through Android Parcels.
 */
package com.peldetor.deskassignment.models

import android.os.Parcel
import android.os.Parcelable

data class BookingStatus(val status: Boolean): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The flag is stored as an int: 1 for true, 0 for false.
        out.writeInt(if (status) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BookingStatus> = object : Parcelable.Creator<BookingStatus> {
            override fun createFromParcel(parcel: Parcel): BookingStatus {
                // Any nonzero int reads back as true, so only 0 yields false.
                return BookingStatus(parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<BookingStatus?> {
                return arrayOfNulls(size)
            }
        }
    }
}
