/*
 * Parcelable width and height pair, stored as two floats. Room writes and reads it inline through
 * these methods, so both must keep width-then-height order or the room fields after it are
 * misread.
 */
package com.peldetor.deskassignment.models

import android.os.Parcel
import android.os.Parcelable

data class Size(val width: Float, val height: Float) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Size> {
        override fun createFromParcel(parcel: Parcel): Size {
            return Size(
                parcel.readFloat(),
                parcel.readFloat()
            )
        }

        override fun newArray(size: Int): Array<Size?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(width)
        parcel.writeFloat(height)
    }
}
