/*
 * Makes the two employee statuses Parcelable by writing the constant name and resolving it back
 * with valueOf, which throws for an unknown name, while the !! throws on a null string.
 */
package com.peldetor.deskassignment.models

import android.os.Parcel
import android.os.Parcelable

enum class EmployeeStatus : Parcelable {

    Flexible, Fixed;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<EmployeeStatus> {
        override fun createFromParcel(parcel: Parcel): EmployeeStatus {
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<EmployeeStatus?> {
            return arrayOfNulls(size)
        }
    }

}
