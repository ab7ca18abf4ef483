package com.peldetor.deskassignment.network.responses

/**
 * One bookable day, "yyyy-MM-dd'T'HH:mm:ss", with the limits the user's bookings have reached on
 * it.
 */
data class DaysResponse(
    val day: String,
    val isAvailable: Boolean,
    val isWeekend: Boolean,
    val exeededMaxNrOfDaysPerWeek: Boolean,
    val excededMaxNrOfBookingsPerDay: Boolean
)
