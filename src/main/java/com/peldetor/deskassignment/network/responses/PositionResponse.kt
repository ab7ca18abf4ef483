/*
 * Holds a point as float x and y plus an integer rotation.
 */
package com.peldetor.deskassignment.network.responses

data class PositionResponse(
    val x: Float,
    val y: Float,
    val rotation: Int
)
