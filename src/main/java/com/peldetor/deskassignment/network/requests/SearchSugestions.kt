package com.peldetor.deskassignment.network.requests

/**
 * What matches the search text, by section: employee names, desk ids and department names.
 * Entries may be null; BookingManager skips them.
 */
data class SearchSugestions(
        val employees: List<String?>,
        val floorDesks: List<Int?>,
        val departments: List<String?>
)
