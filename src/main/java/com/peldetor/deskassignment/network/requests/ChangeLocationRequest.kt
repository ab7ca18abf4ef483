/*
 * Wraps a single location id, and no other field is carried.
 */
package com.peldetor.deskassignment.network.requests

data class ChangeLocationRequest (
        val locationId: Int
)
