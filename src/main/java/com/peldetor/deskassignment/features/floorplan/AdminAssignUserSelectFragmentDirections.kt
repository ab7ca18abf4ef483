/*
 * Builds the navigation action that carries a selected desk number and member id to the interval
 * selection screen. Callers use the companion factory, and the returned object gives the action id
 * and a Bundle with both values under fixed keys.
 */
package com.peldetor.deskassignment.features.floorplan

import android.os.Bundle
import androidx.navigation.NavDirections
import com.peldetor.deskassignment.R

class AdminAssignUserSelectFragmentDirections private constructor() {
  private data class ActionAdminAssignUserSelectFragmentToAssignDeskIntervalSelectFragment(
    val selectedDesk: Int,
    val selectedMemberId: Int
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_adminAssignUserSelectFragment_to_assignDeskIntervalSelectFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // These keys must match the ones AssignDeskIntervalSelectFragmentArgs.fromBundle reads, or
      // that call throws for the missing key.
      result.putInt("selectedDesk", this.selectedDesk)
      result.putInt("selectedMemberId", this.selectedMemberId)
      return result
    }
  }

  companion object {
    fun actionAdminAssignUserSelectFragmentToAssignDeskIntervalSelectFragment(
      selectedDesk: Int,
      selectedMemberId: Int
    ): NavDirections =
        ActionAdminAssignUserSelectFragmentToAssignDeskIntervalSelectFragment(
        selectedDesk, selectedMemberId)
  }
}
