/*
 * Holds one employee role with its name and location ids, and packs it into a Parcel so Android
 * can pass it between components. writeToParcel and createFromParcel must use the same order: two
 * ints, the name, then the length-prefixed id list.
 */
package com.peldetor.deskassignment.network.responses

import android.os.Parcel
import android.os.Parcelable

data class EmployeeRoleModel(
    var roleId: Int,
    var employeeId: Int,
    var name: String,
    var locationIds: List<Int>
)  : Parcelable {

    companion object CREATOR : Parcelable.Creator<EmployeeRoleModel> {
        override fun createFromParcel(parcel: Parcel): EmployeeRoleModel {
            val roleId = parcel.readInt()
            val employeeId = parcel.readInt()
            val name = parcel.readString()
            // Reads the count that was written before the ids, so 3 followed by 4, 7, 9 rebuilds
            // [4, 7, 9].
            val locationSize = parcel.readInt()
            val locationIds = ArrayList<Int>(locationSize)
            for (i in 0 until locationSize) {
                locationIds.add(parcel.readInt())
            }
            return EmployeeRoleModel(roleId, employeeId, name!!, locationIds)
        }

        override fun newArray(size: Int): Array<EmployeeRoleModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(roleId)
            writeInt(employeeId)
            writeString(name)
            // list size first, then each id
            writeInt(locationIds.size)
            for (id in locationIds) {
                writeInt(id)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

}
