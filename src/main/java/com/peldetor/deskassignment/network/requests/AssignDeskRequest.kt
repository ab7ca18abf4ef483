/*
 * Carries an hour range, a start date, a nullable end date and an employee id.
 */
package com.peldetor.deskassignment.network.requests

data class AssignDeskRequest(
        val startHour: String,
        val endHour: String,
        val startDate: String,
        val endDate: String?,
        val employeeId: Int)
