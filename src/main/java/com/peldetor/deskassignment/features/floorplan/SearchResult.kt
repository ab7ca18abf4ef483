package com.peldetor.deskassignment.features.floorplan

/**
 * Data class that holds search result data
 */
data class SearchResult(val itemType: ItemTypes, val itemValue: String)
