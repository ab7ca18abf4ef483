/*
 * Carries booking-limit settings received from the network, with Gson mapping each JSON key named
 * in @SerializedName onto a nullable String property. Values stay as text, so callers must parse
 * them and handle null. The class implements Parcelable so it can be passed between Android
 * components: writeToParcel and CREATOR each handle the same seven fields.
 */
package com.peldetor.deskassignment.network.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SettingsResponse(
        @SerializedName("MaxAdvanceBookingDays")
        var maxAdvanceBookingDays: String?,
        @SerializedName("MaxRezervationDaysCount")
        var maxRezervationDaysCount: String?,
        @SerializedName("MaxNrOfMissedBookings")
        var maxNrOfMissedBookings: String?,
        @SerializedName("BanBookingDays")
        var banBookingDays: String?,
        @SerializedName("HoursToConfirmBooking")
        var hoursToConfirmBooking: String?,
        @SerializedName("ExtraDurationAfterBookingIsExpired")
        var extraDurationAfterConfirmationIsExpired: String?,
        @SerializedName("MaxHoursPerBooking")
        var maxBookingHours: String?
) : Parcelable {

    /**
     * Fields are written in declaration order; createFromParcel reads them back positionally in
     * that same order, so reordering either side would swap values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(maxAdvanceBookingDays)
        parcel.writeString(maxRezervationDaysCount)
        parcel.writeString(maxNrOfMissedBookings)
        parcel.writeString(banBookingDays)
        parcel.writeString(hoursToConfirmBooking)
        parcel.writeString(extraDurationAfterConfirmationIsExpired)
        parcel.writeString(maxBookingHours)
    }

    /**
     * Zero signals no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android's Parcelable
     * machinery looks up.
     */
    companion object CREATOR : Parcelable.Creator<SettingsResponse> {
        override fun createFromParcel(parcel: Parcel): SettingsResponse {
            return SettingsResponse(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<SettingsResponse?> {
            return arrayOfNulls(size)
        }
    }
}
