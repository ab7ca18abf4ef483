package com.peldetor.deskassignment.network.responses

import com.google.gson.annotations.SerializedName

/**
 * Class prepared to get the main Authorization information
 */
data class LoginResponse (
    @SerializedName("tokenType") var tokenType: String,
    @SerializedName("accessToken") var accessToken: String,
    @SerializedName("refreshToken") var refreshToken: String
)
