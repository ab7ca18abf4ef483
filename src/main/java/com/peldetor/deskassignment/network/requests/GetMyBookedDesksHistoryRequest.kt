/*
 * Carries paging parameters: skip and limit counts plus a sort string.
 */
package com.peldetor.deskassignment.network.requests

data class GetMyBookedDesksHistoryRequest(
        val skip: Int,
        val limit: Int,
        val sort: String
)
