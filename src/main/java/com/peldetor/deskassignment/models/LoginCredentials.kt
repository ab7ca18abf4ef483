/*
 * Groups a domain, username and password as plain strings for login.
 */
package com.peldetor.deskassignment.models

data class LoginCredentials(val domain:String, val username:String, val password:String)
