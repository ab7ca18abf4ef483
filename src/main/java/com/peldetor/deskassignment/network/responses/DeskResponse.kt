/*
 * Describes one desk as received from the server; its size, position and image URL may be absent.
 */
package com.peldetor.deskassignment.network.responses

import com.peldetor.deskassignment.models.DeskStatus
import com.peldetor.deskassignment.models.Size

data class DeskResponse(
        val id: Int,
        val size: Size?,
        val position: PositionResponse?,
        val status: DeskStatus,
        val deskName: String,
        val imageUrl: String?,
        val departmentId: Int
)
