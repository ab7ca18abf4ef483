/*
 * Builds the set of dashboard menu entries for the signed-in user. getUserMenuItems starts from
 * six entries every user gets, then reads UserManager.currentUser and adds more entries for each
 * role whose name matches "Team Lead" or "Admin" exactly. It can only run once a current user with
 * a roles list has been set. Sets built with mutableSetOf keep insertion order, so the basic
 * entries come first, then role entries in the order the roles are listed.
 */
package com.peldetor.deskassignment.models

import android.content.Context
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.managers.UserManager

/**
 * One dashboard entry: a display label, a drawable resource id, the action to run when it is
 * chosen, and whether it is enabled. Because this is a data class, two entries with the same four
 * values are equal, so adding one again to a set has no effect.
 */
data class MenuItem(
    var name: String,
    var image: Int = R.drawable.furniture,
    var action: DashboardActions = DashboardActions.None,
    var active: Boolean = true
) {

    companion object {

        /**
         * Returns a new set on each call. A user holding "Admin" twice still gets the three admin
         * entries only once, because the duplicates are equal and collapse in the set.
         */
        fun getUserMenuItems(context: Context): MutableSet<MenuItem> {

            val items = generateBasicItems(context)

            // The user is read from shared state at call time, so the menu reflects whoever is
            // signed in when this runs.
            val user = UserManager.currentUser

            // If there is no current user, or the user's roles are null, this throws a
            // NullPointerException rather than returning only the basic entries.
            val roles = user?.roles!!
            for (role in roles) {
                // Matching is on the exact role name string; any other name, or a different case
                // or spacing, adds nothing.
                when (role.name) {
                    "Team Lead" -> {
                        items.addAll(generateTeamLeadItems(context))
                    }
                    "Admin" -> {
                        items.addAll(generateAdminItems(context))
                    }
                }
            }

            return items

        }

        /**
         * Labels are read from string resources through the given context, so they follow the
         * device's locale.
         */
        private fun generateBasicItems(context : Context): MutableSet<MenuItem> {
            val items = mutableSetOf<MenuItem>()
            items.add(
                MenuItem(
                    name = context.resources.getString(R.string.occupy_desk),
                    image = R.drawable.ic_scanqr_icn,
                    action = DashboardActions.ScanQR,
                    active = true
                )
            )
            items.add(
                MenuItem(
                    name = context.resources.getString(R.string.see_floor_plan),
                    image = R.drawable.ic_floorplan_icn,
                    action = DashboardActions.FloorPlan,
                    active = true
                )
            )
            items.add(
                MenuItem(
                    name = context.resources.getString(R.string.book_a_desk),
                    image = R.drawable.ic_desk_icn,
                    action = DashboardActions.BookDesk,
                    active = true
                )
            )
            items.add(
                MenuItem(
                    name = context.resources.getString(R.string.release_desk),
                    image = R.drawable.ic_release_icn,
                    action = DashboardActions.ReleaseDesk,
                    active = true
                )
            )
            items.add(
                MenuItem(
                    name = context.resources.getString(R.string.my_booked_desks),
                    image = R.drawable.ic_bookings_icn,
                    action = DashboardActions.MyBookedDesks,
                    active = true
                )
            )
            items.add(
                MenuItem(
                    name = context.resources.getString(R.string.user_guide),
                    image = R.drawable.ic_user_guide_icn,
                    action = DashboardActions.UserManual,
                    active = true
                )
            )
            return items
        }

        /**
         * Settings, user roles and reports entries; these are added only for the "Admin" role.
         */
        private fun generateAdminItems(context : Context): MutableSet<MenuItem> {
            val items = mutableSetOf<MenuItem>()
            items.add(
                MenuItem(
                    name = context.resources.getString(R.string.settings),
                    image = R.drawable.ic_settings_icn,
                    action = DashboardActions.Settings,
                    active = true
                )
            )
            items.add(
                MenuItem(
                    name = context.resources.getString(R.string.user_roles),
                    image = R.drawable.ic_users_icn,
                    action = DashboardActions.UserRoles,
                    active = true
                )
            )
            items.add(
                MenuItem(
                    name = context.resources.getString(R.string.reports),
                    image = R.drawable.ic_reports_icn,
                    action = DashboardActions.Reports,
                    active = true
                )
            )

            return items
        }

        /**
         * A single team entry, added only for the "Team Lead" role.
         */
        private fun generateTeamLeadItems(context : Context): MutableSet<MenuItem> {
            val items = mutableSetOf<MenuItem>()
            items.add(
                MenuItem(
                    name = context.resources.getString(R.string.my_team),
                    image = R.drawable.ic_team_icn,
                    action = DashboardActions.MyTeam,
                    active = true
                )
            )

            return items
        }

    }
}
