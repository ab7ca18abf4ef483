/*
 * Lists desk operations, each holding a fixed numeric string as action.
 */
package com.peldetor.deskassignment.features.floorplan

enum class DeskOperations(val action: String) {
    BOOK("2131820595"),
    DETAILS("2131820844"),
    CHANGE_STATUS("2131820602"),
    ASSIGN_DESK("2131820578"),
    CANCEL("2131820599")
}
