/*
 * Holds one location's summary; freeDesks and people are strings, not numbers.
 */
package com.peldetor.deskassignment.models

data class LocationInfoModel (val locationId : Int, val city: String, val floorName: String, val freeDesks: String, val people: String, val countryId: Int, val cityId: Int, val unreadNotifications:Int)
