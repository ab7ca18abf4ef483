package com.peldetor.deskassignment.network.requests

import android.os.Parcel
import android.os.Parcelable

/**
 * The hours and days a floor plan is asked for. Sent as JSON with the keys startHour, endHour
 * and dateList, and handed to the floor plan screen as its booking request.
 */
class SeeFloorPlanRequest(start: String, end: String, dates: List<String>) : Parcelable {

    val startHour: String = start
    val endHour: String = end
    val dateList: List<String> = dates

    companion object CREATOR : Parcelable.Creator<SeeFloorPlanRequest> {
        override fun createFromParcel(parcel: Parcel): SeeFloorPlanRequest {
            // Read in the order writeToParcel writes.
            return SeeFloorPlanRequest(parcel.readString()!!, parcel.readString()!!, parcel.createStringArrayList()!!)
        }

        override fun newArray(size: Int): Array<SeeFloorPlanRequest?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(startHour)
        parcel.writeString(endHour)
        parcel.writeStringList(dateList)
    }

    override fun describeContents(): Int {
        return 0
    }
}
