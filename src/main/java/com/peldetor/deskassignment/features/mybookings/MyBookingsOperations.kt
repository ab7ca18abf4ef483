/*
 * Lists four booking operations, each carrying a fixed action string value.
 */
package com.peldetor.deskassignment.features.mybookings

enum class MyBookingsOperations constructor(val action: String) {
    OCCUPY("2131820810"),
    RELEASE("2131820830"),
    VIEW_ON_MAP("2131820900"),
    CANCEL("2131820599")
}
