/*
 * Holds an hour range, and Gson writes its keys as StartHour and EndHour.
 */
package com.peldetor.deskassignment.network.requests

import com.google.gson.annotations.SerializedName

data class GetDaysRequest(
    @SerializedName("StartHour")
    var startHour: String,
    @SerializedName("EndHour")
    var endHour: String
)
