package com.peldetor.deskassignment.network.responses

import com.google.gson.annotations.SerializedName

//token decoded, information that is available in it
data class JWT(
    @SerializedName("nameid") var nameid: String,
    @SerializedName("role") var role: List<String>,
    @SerializedName("exp") var expirationDate: Long,
    @SerializedName("nbf") var nbf: String, // unix timestamp
    @SerializedName("iat") var iat: Double // unix timestamp
)
