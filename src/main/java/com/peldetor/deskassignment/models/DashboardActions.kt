/*
 * Names a fixed set of dashboard actions as enum constants, including None.
 */
package com.peldetor.deskassignment.models

enum class DashboardActions {
    None,
    FloorPlan,
    BookDesk,
    MyBookedDesks,
    ScanQR,
    ReleaseDesk,
    MyTeam,
    Reports,
    Settings,
    UserRoles,
    ChangeLocation,
    Notifications,
    UserManual
}
