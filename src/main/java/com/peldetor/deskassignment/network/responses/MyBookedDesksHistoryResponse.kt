/*
 * One page of booked desks, with page index, size and total count.
 */
package com.peldetor.deskassignment.network.responses

data class MyBookedDesksHistoryResponse(
    val items: List<MyBookedDesksResponse>,
    val pageIndex: Int,
    val pageSize: Int,
    val totalCount: Int
)
