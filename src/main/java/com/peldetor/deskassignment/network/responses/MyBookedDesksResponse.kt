/*
 * One desk booking; dates and hours are kept as strings, and two flags mark confirmation and
 * permanent assignment.
 */
package com.peldetor.deskassignment.network.responses

data class MyBookedDesksResponse(
    val id: Int,
    val deskName: String,
    val startDate: String,
    val endDate: String,
    val startHour: String,
    val endHour: String,
    val deskId: Int,
    val locationId: Int,
    val confirmed: Boolean,
    val locationName: String,
    val isPermanentAssign: Boolean
)
