/*
 * Orders Dates ascending by delegating to Date.compareTo.
 */
package com.peldetor.deskassignment.features.floorplan

import java.util.Date

object SortDatesComparator : Comparator<Date> {
    override fun compare(x: Date, y: Date): Int {
        return x.compareTo(y)
    }
}
