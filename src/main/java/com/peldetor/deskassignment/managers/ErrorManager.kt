/*
 * Holds the single app-wide listener that receives user-facing error messages.
 */
package com.peldetor.deskassignment.managers

object ErrorManager {

    var onErrorResponse: ((String) -> Unit)? = null
}
