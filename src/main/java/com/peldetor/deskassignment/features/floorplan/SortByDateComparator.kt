/*
 * Orders bookings by start time. Every "00:00" in startDate is replaced by startHour before
 * parsing, so T00:00:00 with startHour 09:30 becomes T09:30:00. Strings that don't match the
 * pattern throw on parse.
 */
package com.peldetor.deskassignment.features.floorplan

import com.peldetor.deskassignment.models.DeskBooking

import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

object SortByDateComparator : Comparator<DeskBooking> {
    override fun compare(x: DeskBooking, y: DeskBooking): Int {
        val dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
        var startDateX = x.startDate
        startDateX = startDateX.replace("00:00", x.startHour)
        var startDateY = y.startDate
        startDateY = startDateY.replace("00:00", y.startHour)
        val dt1: LocalDateTime = LocalDateTime.parse(startDateX, dtf)
        val dt2: LocalDateTime = LocalDateTime.parse(startDateY, dtf)
        return dt1.compareTo(dt2)
    }
}
