/*
 * Pairs a single start and end hour with a list of date strings.
 */
package com.peldetor.deskassignment.network.requests

data class BookRequest(
        val startHour: String,
        val endHour: String,
        val dateList: List<String>
)
