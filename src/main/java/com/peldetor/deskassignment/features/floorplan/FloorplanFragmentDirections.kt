package com.peldetor.deskassignment.features.floorplan

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.models.DeskBooking
import com.peldetor.deskassignment.models.TeamMember
import com.peldetor.deskassignment.models.UserLight

/**
 * Factory for the actions leaving the floorplan. Each action packs its arguments under the keys
 * its destination reads.
 */
class FloorplanFragmentDirections private constructor() {
    private data class ActionFloorplanToDeskDetailsFragment(
        val bookings: Array<DeskBooking>,
        val isFixed: Boolean
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_floorplan_to_deskDetailsFragment

        @Suppress("UNCHECKED_CAST")
        override fun getArguments(): Bundle {
            val result = Bundle()
            // The cast treats DeskBooking[] as Parcelable[] and throws ClassCastException at
            // runtime unless DeskBooking implements Parcelable.
            result.putParcelableArray("bookings", this.bookings as Array<out Parcelable>)
            result.putBoolean("isFixed", this.isFixed)
            return result
        }
    }

    private data class ActionFloorplanToAssignDeskNameSelectFragment(
        val deskId: Int,
        val fixedTeamMembers: Array<TeamMember>
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_floorplan_to_assignDeskNameSelectFragment

        @Suppress("UNCHECKED_CAST")
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("deskId", this.deskId)
            // Same requirement as for bookings: TeamMember must implement Parcelable or this cast
            // throws.
            result.putParcelableArray("fixedTeamMembers",
                    this.fixedTeamMembers as Array<out Parcelable>)
            return result
        }
    }

    private data class ActionFloorplanFragmentToAdminAssignUserSelectFragment(
        val deskId: Int,
        val users: Array<UserLight>
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_floorplanFragment_to_adminAssignUserSelectFragment

        @Suppress("UNCHECKED_CAST")
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("deskId", this.deskId)
            // Same requirement: UserLight must implement Parcelable or this cast throws.
            result.putParcelableArray("users", this.users as Array<out Parcelable>)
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
