/*
 * Names an employee, and the location and type ids are nullable, so either may be absent.
 */
package com.peldetor.deskassignment.network.requests

data class ChangeTeamMemberStatusRequest(val employeeId: Int,
                                         val locationId: Int?,
                                         val typeId: Int?)
