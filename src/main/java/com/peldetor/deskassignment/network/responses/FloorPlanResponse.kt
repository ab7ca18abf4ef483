/*
 * Holds a floor's width and height and its desks, walls, doors and windows as response lists.
 */
package com.peldetor.deskassignment.network.responses

data class FloorPlanResponse(
    val id: String,
    val width: Float,
    val height: Float,
    val floorDesks: List<DeskResponse>,
    val floorWalls: List<WallResponse>,
    val floorDoors: List<DoorResponse>,
    val floorWindows: List<WindowResponse>
)
