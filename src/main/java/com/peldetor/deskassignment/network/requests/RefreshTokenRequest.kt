package com.peldetor.deskassignment.network.requests

/**
 * The expired access token with the refresh token that trades it for a new pair.
 */
data class RefreshTokenRequest(
        val accessToken: String,
        val refreshToken: String
)
