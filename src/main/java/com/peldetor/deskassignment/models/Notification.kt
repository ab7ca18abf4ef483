/*
 * Holds one notification for an employee and lets it move between Android components as a
 * Parcelable. writeToParcel writes the eleven fields in declaration order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.peldetor.deskassignment.models

import android.os.Parcel
import android.os.Parcelable

/**
 * isRead is the only mutable field, so a notification can be marked as read in place while the
 * other fields stay fixed.
 */
data class Notification(
    val notificationId: Int,
    val employeeId: Int,
    val type: Int,
    val message: String,
    val startDate: String,
    val endDate: String,
    val startTime: String,
    val endTime: String,
    val createdAt: String,
    val deskName: String,
    var isRead: Boolean
) : Parcelable {
    /**
     * Reads must keep writeToParcel's order: three ints, seven strings, then the read flag as an
     * int.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(notificationId)
        parcel.writeInt(employeeId)
        parcel.writeInt(type)
        parcel.writeString(message)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeString(createdAt)
        parcel.writeString(deskName)
        // The read flag is stored as 1 or 0 and restored in the constructor with != 0.
        parcel.writeInt(if (isRead) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this CREATOR by name to rebuild Notification objects, and calls newArray when
     * it needs an array of them.
     */
    companion object CREATOR : Parcelable.Creator<Notification> {
        override fun createFromParcel(parcel: Parcel): Notification {
            return Notification(parcel)
        }

        override fun newArray(size: Int): Array<Notification?> {
            return arrayOfNulls(size)
        }
    }
}
