/*
 * Holds a desk's id, size, position, status, name and department id, and writes and reads them
 * through a Parcel in one fixed field order.
 */
package com.peldetor.deskassignment.models

import android.os.Parcel
import android.os.Parcelable

data class Desk(val id: Int, val size: Size, val position: Position, var status: DeskStatus, var deskName: String, var departmentId: Int) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        size.writeToParcel(out, flags)
        position.writeToParcel(out, flags)
        // Status is stored by constant name and restored with valueOf, so an unknown name fails on
        // reading.
        out.writeString(status.name)
        out.writeString(deskName)
        out.writeInt(departmentId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Desk> = object : Parcelable.Creator<Desk> {
            override fun createFromParcel(parcel: Parcel): Desk {
                // Reads must match the order writeToParcel used, with Size and Position reading
                // their own fields in between.
                return Desk(parcel.readInt(), Size.CREATOR.createFromParcel(parcel),
                        Position.CREATOR.createFromParcel(parcel), DeskStatus.valueOf(parcel.readString()!!), parcel.readString()!!, parcel.readInt())
            }

            override fun newArray(size: Int): Array<Desk?> {
                return arrayOfNulls(size)
            }
        }
    }
}
