/*
 * Builds the navigation action from the name-select screen to the interval-select screen, packing
 * the desk id and member id into its argument bundle. Both constructors are private, so the
 * companion factory is the only way to get an instance.
 */
package com.peldetor.deskassignment.features.floorplan

import android.os.Bundle
import androidx.navigation.NavDirections
import com.peldetor.deskassignment.R

class AssignDeskNameSelectFragmentDirections private constructor() {
  private data class ActionAssignDeskNameSelectFragmentToAssignDeskIntervalSelectFragment(
    val selectedDesk: Int,
    val selectedMemberId: Int
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_assignDeskNameSelectFragment_to_assignDeskIntervalSelectFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The destination reads arguments by these keys, so the desk id travels as selectedDesk here
      // rather than deskId.
      result.putInt("selectedDesk", this.selectedDesk)
      result.putInt("selectedMemberId", this.selectedMemberId)
      return result
    }
  }

  companion object {
    fun actionAssignDeskNameSelectFragmentToAssignDeskIntervalSelectFragment(selectedDesk: Int,
        selectedMemberId: Int): NavDirections =
        ActionAssignDeskNameSelectFragmentToAssignDeskIntervalSelectFragment(selectedDesk,
        selectedMemberId)
  }
}
