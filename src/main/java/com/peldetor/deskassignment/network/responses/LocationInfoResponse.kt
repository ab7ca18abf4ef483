/*
 * Holds a site's counts and ids; only city and location are nullable.
 */
package com.peldetor.deskassignment.network.responses

data class LocationInfoResponse(
    val city: String?,
    val location: String?,
    val freeDesks: Int,
    val peopleOnSite: Int,
    val countryId: Int,
    val cityId: Int,
    val unreadNotifications: Int
)
