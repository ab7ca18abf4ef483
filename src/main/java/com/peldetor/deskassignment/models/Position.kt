/*
 * Parcelable triple of integer coordinates and rotation; writeToParcel and createFromParcel must
 * handle the three ints in the same order, x, y, rotation, because a Parcel carries no field
 * names.
 */
package com.peldetor.deskassignment.models

import android.os.Parcel
import android.os.Parcelable

data class Position(val x: Int, val y: Int, val rotation: Int) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Position> {
        override fun createFromParcel(parcel: Parcel): Position {
            return Position(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Position?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Zero because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(x)
        parcel.writeInt(y)
        parcel.writeInt(rotation)
    }
}
