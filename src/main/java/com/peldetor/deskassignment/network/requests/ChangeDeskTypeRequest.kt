package com.peldetor.deskassignment.network.requests

/**
 * force defaults to false and departmentId to null, so callers may omit both.
 */
data class ChangeDeskTypeRequest(
        val deskId: Int,
        val deskType: Int,
        val force: Boolean = false,
        val departmentId: Int? = null)
