/*
 * Converts the desk id and the fixed team member array between the Bundle form used by navigation
 * and typed fields. toBundle writes both values under fixed keys, and fromBundle reads them back
 * under the same keys. fromBundle rebuilds the member array element by element and throws
 * IllegalArgumentException when either key is absent or the array is null.
 */
package com.peldetor.deskassignment.features.floorplan

import android.os.Bundle
import androidx.navigation.NavArgs
import com.peldetor.deskassignment.models.TeamMember

data class AssignDeskNameSelectFragmentArgs(
  val deskId: Int,
  val fixedTeamMembers: Array<TeamMember>
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("deskId", this.deskId)
    result.putParcelableArray("fixedTeamMembers", this.fixedTeamMembers)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AssignDeskNameSelectFragmentArgs {
      // Lets the bundle unmarshal TeamMember parcelables with this app's classes.
      bundle.classLoader = AssignDeskNameSelectFragmentArgs::class.java.classLoader
      val __deskId : Int
      // containsKey is checked first because getInt returns 0 for an absent key, which would look
      // the same as desk 0.
      if (bundle.containsKey("deskId")) {
        __deskId = bundle.getInt("deskId")
      } else {
        throw IllegalArgumentException("Required argument \"deskId\" is missing and does not have an android:defaultValue")
      }
      val __fixedTeamMembers : Array<TeamMember>?
      if (bundle.containsKey("fixedTeamMembers")) {
        // getParcelableArray yields Array<Parcelable>, so each element is cast into a new list; a
        // non-TeamMember element throws ClassCastException.
        val __array = bundle.getParcelableArray("fixedTeamMembers")
        if (__array != null) {
          val __fixedTeamMembersConverted = ArrayList<TeamMember>(__array.size)
          for (__index in __array.indices) {
            __fixedTeamMembersConverted.add(__array[__index] as TeamMember)
          }
          __fixedTeamMembers = __fixedTeamMembersConverted.toTypedArray()
        } else {
          __fixedTeamMembers = null
        }
        if (__fixedTeamMembers == null) {
          throw IllegalArgumentException("Argument \"fixedTeamMembers\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"fixedTeamMembers\" is missing and does not have an android:defaultValue")
      }
      return AssignDeskNameSelectFragmentArgs(__deskId, __fixedTeamMembers)
    }
  }
}
