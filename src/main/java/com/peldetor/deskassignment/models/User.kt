package com.peldetor.deskassignment.models

import com.peldetor.deskassignment.network.responses.EmployeeRoleModel

/**
 * locationId defaults to -1 when it is not given and can be reassigned after construction.
 */
data class User(
    val name: String,
    val userId: Int,
    val employeeId: String,
    val roles: List<EmployeeRoleModel>,
    var locationId: Int = -1,
)
