/*
 * Parcelable team member with an optional location and an EmployeeStatus type. Fields are written
 * and read in declaration order, and the status goes last through its own parcel methods.
 */
package com.peldetor.deskassignment.models

import android.os.Parcel
import android.os.Parcelable

data class TeamMember(
    val id: Int,
    val name: String,
    val userName: String,
    val locationId: Int?,
    val locationName: String?,
    val type: EmployeeStatus
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<TeamMember> {
        override fun createFromParcel(parcel: Parcel): TeamMember {
            // A flag int comes before the location id: 0 means null and no value follows, while
            // any other flag means the next int is the id.
            return TeamMember(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                EmployeeStatus.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<TeamMember?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(userName)
        // For locationId 5 this writes 1 then 5; for null it writes only 0, which matches the
        // reader.
        if (locationId != null) {
            parcel.writeInt(1)
            parcel.writeInt(locationId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(locationName)
        type.writeToParcel(parcel, flags)
    }
}
