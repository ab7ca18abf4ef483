/*
 * DrawObject parcels these by name, so renaming a constant breaks reading.
 */
package com.peldetor.deskassignment.models

enum class DrawObjectType {
    door,
    wall,
    window
}
