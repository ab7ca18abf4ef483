/*
 * Groups one Boolean flag and five Int limits, with no Parcelable support.
 */
package com.peldetor.deskassignment.models

data class Settings(
    val block: Boolean,
    val maxDays: Int,
    val maxBookDays:Int,
    val maxMissedDays: Int,
    val penaltyDays: Int,
    val maxHours: Int
 )
