package com.peldetor.deskassignment.network.responses

/**
 * success is false when the server refuses the change; message then says why, e.g. that the desk
 * has bookings ahead, and the change may be sent again with force.
 */
data class ChangeDeskTypeResponse(
    val success: Boolean,
    val message: String?
)
