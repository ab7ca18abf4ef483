/*
 * Holds an employee record, flattens it into an Android Parcel, and offers a helper that reorders
 * a comma-separated name. writeToParcel and CREATOR pair up field by field in the same order. The
 * nullable location id travels as a presence flag. The roles travel as a count followed by each
 * role's own parcel data.
 */
package com.peldetor.deskassignment.network.responses

import android.os.Parcel
import android.os.Parcelable

data class EmployeeResponse(
        val id: Int,
        val ldapEmployeeId: String,
        val name: String,
        val email: String,
        val departament: String,
        val username: String,
        val title: String,
        val locationId: Int?,
        val locationName: String?,
        val managerName: String,
        val typeId: Int,
        var roles: Array<EmployeeRoleModel>
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeInt(id)
            writeString(ldapEmployeeId)
            writeString(name)
            writeString(email)
            writeString(departament)
            writeString(username)
            writeString(title)
            // A Parcel cannot hold a null Int, so a 0 or 1 flag comes first and the value is
            // written only after a 1; the reader checks the flag before it reads another Int.
            if (locationId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(locationId)
            }
            // locationName may be null; writeString accepts that, which is why it is read back
            // without the non-null assertion.
            writeString(locationName)
            writeString(managerName)
            writeInt(typeId)

            writeInt(roles.size)
            roles.forEach {
                it.writeToParcel(this, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EmployeeResponse> {
            override fun createFromParcel(parcel: Parcel): EmployeeResponse {
                return EmployeeResponse(
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        parcel.readString(),
                        parcel.readString()!!,
                        parcel.readInt(),
                        Array<EmployeeRoleModel>(parcel.readInt()) {
                            // The array constructor calls this once per index in order, so the
                            // roles come back in the order they were written.
                            EmployeeRoleModel.CREATOR.createFromParcel(parcel)
                        }
                )
            }

            override fun newArray(size: Int): Array<EmployeeResponse?> {
                return arrayOfNulls(size)
            }
        }

        // Turns "Last, First" into "First Last"; a name without a comma is only trimmed.
        fun getFullName(nameToSplit: String): String {
            val splitedData = nameToSplit.split(",").toTypedArray()

            // With more than one comma only the first two pieces are used: "A, B, C" gives "B A".
            return if (splitedData.size == 1) splitedData[0].trim() else "${splitedData[1].trim()} ${splitedData[0]}"
        }
    }
}
