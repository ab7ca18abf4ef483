/*
 * Groups access and refresh tokens, expiration time, user id and role names.
 */
package com.peldetor.deskassignment.models

data class Credentials(
        val accessToken: String,
        val refreshToken: String,
        val expirationDate: Long,
        val userId: String,
        val roles: List<String>
)
