/*
 * Holds the desk number and member id given to the interval selection screen. They are written to
 * a Bundle with toBundle and read back with fromBundle, which uses the same keys.
 */
package com.peldetor.deskassignment.features.floorplan

import android.os.Bundle
import androidx.navigation.NavArgs

data class AssignDeskIntervalSelectFragmentArgs(
  val selectedDesk: Int,
  val selectedMemberId: Int
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("selectedDesk", this.selectedDesk)
    result.putInt("selectedMemberId", this.selectedMemberId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AssignDeskIntervalSelectFragmentArgs {
      // The class loader is set before reading any values from the bundle.
      bundle.classLoader = AssignDeskIntervalSelectFragmentArgs::class.java.classLoader
      val __selectedDesk : Int
      // Both arguments are required and have no default, so fromBundle throws
      // IllegalArgumentException for whichever key is missing, checking selectedDesk first.
      if (bundle.containsKey("selectedDesk")) {
        __selectedDesk = bundle.getInt("selectedDesk")
      } else {
        throw IllegalArgumentException("Required argument \"selectedDesk\" is missing and does not have an android:defaultValue")
      }
      val __selectedMemberId : Int
      if (bundle.containsKey("selectedMemberId")) {
        __selectedMemberId = bundle.getInt("selectedMemberId")
      } else {
        throw IllegalArgumentException("Required argument \"selectedMemberId\" is missing and does not have an android:defaultValue")
      }
      return AssignDeskIntervalSelectFragmentArgs(__selectedDesk, __selectedMemberId)
    }
  }
}
