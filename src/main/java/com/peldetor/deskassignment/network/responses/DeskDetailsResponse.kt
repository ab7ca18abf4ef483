/*
 * Holds one desk's details with its bookings and flattens them into an Android Parcel.
 * writeToParcel and CREATOR must stay in step: a Parcel carries no field names, so the fields are
 * written and read back in the same order.
 */
package com.peldetor.deskassignment.network.responses

import android.os.Parcel
import android.os.Parcelable
import com.peldetor.deskassignment.models.DeskBooking

data class DeskDetailsResponse(
        val id: Int,
        val deskType: String,
        val floorPlanId: Int,
        val deskBookings: List<DeskBooking>
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeInt(id)
            writeString(deskType)
            writeInt(floorPlanId)

            // The count tells the reader how many booking records follow; with no bookings only a
            // zero is written.
            writeInt(deskBookings.size)
            deskBookings.forEach {
                it.writeToParcel(this, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeskDetailsResponse> {
            override fun createFromParcel(parcel: Parcel): DeskDetailsResponse {
                return DeskDetailsResponse(
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readInt(),
                        ArrayList<DeskBooking>().apply {
                            // Reads the count first and then that many bookings, each one taking
                            // up its own part of the parcel in sequence.
                            repeat(parcel.readInt()) {
                                add(DeskBooking.CREATOR.createFromParcel(parcel))
                            }
                        }
                )
            }

            override fun newArray(size: Int): Array<DeskDetailsResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
