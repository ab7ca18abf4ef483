/*
 * Carries domain, username, password and device token, and each @SerializedName pins its Gson key
 * to the property name whatever naming policy is set.
 */
package com.peldetor.deskassignment.network.requests

import com.google.gson.annotations.SerializedName

data class LoginRequest(
        @SerializedName("domain") val domain: String,
        @SerializedName("username") val username: String,
        @SerializedName("password") val password: String,
        @SerializedName("deviceToken") val deviceToken: String
)
