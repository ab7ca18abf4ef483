/*
 * Holds a day's availability and limit flags; checked and isWeekend stay mutable.
 */
package com.peldetor.deskassignment.models

data class Day(val serverName: String, val name: String, val isAvailable: Boolean, var checked: Boolean = false, var isWeekend: Boolean, val exeededMaxNrOfDaysPerWeek: Boolean, val excededMaxNrOfBookingsPerDay: Boolean)
