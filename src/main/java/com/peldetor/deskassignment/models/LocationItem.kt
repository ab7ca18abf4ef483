/*
 * Location entry; every field but name defaults to an empty string or 0.
 */
package com.peldetor.deskassignment.models

data class LocationItem(
    val name: String,
    val imageUrl: String = "",
    val description: String = "",
    val locationId: Int = 0
)
