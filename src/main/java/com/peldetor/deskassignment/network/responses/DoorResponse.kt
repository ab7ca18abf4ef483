/*
 * Describes a door by its thickness, size, two end points and an offset.
 */
package com.peldetor.deskassignment.network.responses

import com.peldetor.deskassignment.models.Size

data class DoorResponse(
        val id: Int,
        val thickness: Int,
        val size: Size,
        val x1: Float,
        val y1: Float,
        val x2: Float,
        val y2: Float,
        val offset: Float
)
