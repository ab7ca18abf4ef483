package com.peldetor.deskassignment.features.floorplan

/**
 * ENUM class which defines the list types shown in search
 */
enum class ItemTypes(val type: String) {
    /**
     * Header types carry strings that differ from their enum names.
     */
    DESK_HEADER("DESKS"),
    DESK_VALUE("DESK_VALUE"),
    EMPLOYEE_HEADER("EMPLOYEES"),
    EMPLOYEE_VALUE("EMPLOYEE_VALUE"),
    DEPARTMENTS_HEADER("DEPARTMENTS"),
    DEPARTMENTS_VALUE("DEPARTMENTS_VALUE"),
}
