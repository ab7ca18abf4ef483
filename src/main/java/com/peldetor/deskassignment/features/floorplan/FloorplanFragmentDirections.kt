/*
 * Builds the navigation actions that leave the floor-plan screen. One goes to desk details with an
 * array of desk bookings and a fixed flag. Two pass a desk id together with team members or users
 * to pick from. Callers get each action only through the companion factory methods, typed as
 * NavDirections. The navigation controller reads each action's id and argument Bundle.
 */
package com.peldetor.deskassignment.features.floorplan

import android.os.Bundle
import androidx.navigation.NavDirections
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.models.DeskBooking
import com.peldetor.deskassignment.models.TeamMember
import com.peldetor.deskassignment.models.UserLight

/**
 * The private constructor leaves the companion's factories as the only entry point.
 */
class FloorplanFragmentDirections private constructor() {
    private data class ActionFloorplanToDeskDetailsFragment(
        val bookings: Array<DeskBooking>,
        val isFixed: Boolean
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_floorplan_to_deskDetailsFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // The Bundle keys must match the argument names the destination screen reads. Passing
            // the array to putParcelableArray requires DeskBooking to be a Parcelable subtype.
            result.putParcelableArray("bookings", this.bookings)
            result.putBoolean("isFixed", this.isFixed)
            return result
        }
    }

    private data class ActionFloorplanToAssignDeskNameSelectFragment(
        val deskId: Int,
        val fixedTeamMembers: Array<TeamMember>
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_floorplan_to_assignDeskNameSelectFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // The desk id and the candidate list travel together, so the selection screen knows
            // which desk the chosen member is assigned to.
            result.putInt("deskId", this.deskId)
            result.putParcelableArray("fixedTeamMembers", this.fixedTeamMembers)
            return result
        }
    }

    private data class ActionFloorplanFragmentToAdminAssignUserSelectFragment(
        val deskId: Int,
        val users: Array<UserLight>
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_floorplanFragment_to_adminAssignUserSelectFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("deskId", this.deskId)
            // putParcelableArray requires UserLight to be a Parcelable subtype, and the "users"
            // key must match the name the destination reads.
            result.putParcelableArray("users", this.users)
            return result
        }
    }

    companion object {
        fun actionFloorplanToDeskDetailsFragment(bookings: Array<DeskBooking>, isFixed: Boolean):
                NavDirections = ActionFloorplanToDeskDetailsFragment(bookings, isFixed)

        fun actionFloorplanToAssignDeskNameSelectFragment(deskId: Int,
        fixedTeamMembers: Array<TeamMember>): NavDirections =
                ActionFloorplanToAssignDeskNameSelectFragment(deskId, fixedTeamMembers)

        fun actionFloorplanFragmentToAdminAssignUserSelectFragment(deskId: Int,
        users: Array<UserLight>): NavDirections =
                ActionFloorplanFragmentToAdminAssignUserSelectFragment(deskId, users)
    }
}
