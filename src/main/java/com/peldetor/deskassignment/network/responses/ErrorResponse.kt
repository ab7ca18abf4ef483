/*
 * Gson fills this from an error body's StatusCode and Message fields.
 */
package com.peldetor.deskassignment.network.responses

import com.google.gson.annotations.SerializedName

data class ErrorResponse(
    @SerializedName("StatusCode") val statusCode: Int,
    @SerializedName("Message") val message: String
)
