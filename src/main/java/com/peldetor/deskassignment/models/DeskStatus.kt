/*
 * Each status carries a fixed numeric string, returned unchanged by getStatus.
 */
package com.peldetor.deskassignment.models

/**
 * The string is private, so getStatus is its only reader.
 */
enum class DeskStatus(private val status: String) {

    Available("2131820876"),
    Booked("2131820878"),
    PermanentAssigned("2131820882"),
    Unavailable("2131820883"),
    Mine("2131820881"),
    Label("2131820880"),
    Dedicated("2131820879");

    fun getStatus(): String {
        return this.status
    }

}
