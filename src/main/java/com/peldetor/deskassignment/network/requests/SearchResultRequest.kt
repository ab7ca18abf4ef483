/*
 * Combines search text and a category with an hour range and a mutable ArrayList of date strings.
 */
package com.peldetor.deskassignment.network.requests

data class SearchResultRequest(
        val searchText: String,
        val category: String,
        val startHour: String,
        val endHour: String,
        val dateList: ArrayList<String>
)
