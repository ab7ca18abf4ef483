/*
 * Carries the team member array passed to the my-team screen in a Bundle under the key
 * "teamMembers": toBundle writes it and fromBundle reads it back. fromBundle throws
 * IllegalArgumentException when the key is absent or holds null.
 */
package com.peldetor.deskassignment.features.myteam

import android.os.Bundle
import androidx.navigation.NavArgs
import com.peldetor.deskassignment.models.TeamMember

data class MyTeamFragmentArgs(
  val teamMembers: Array<TeamMember>
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putParcelableArray("teamMembers", this.teamMembers)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): MyTeamFragmentArgs {
      bundle.classLoader = MyTeamFragmentArgs::class.java.classLoader
      val __teamMembers : Array<TeamMember>
      if (bundle.containsKey("teamMembers")) {
        val teamMembers = bundle.getParcelableArray("teamMembers")
        if (teamMembers != null) {
          // getParcelableArray yields Parcelable elements, so each one is cast into a new typed
          // array; any element that is not a TeamMember throws ClassCastException.
          __teamMembers = Array<TeamMember>(teamMembers.size) { teamMembers[it] as TeamMember }
        } else {
          throw IllegalArgumentException("Argument \"teamMembers\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"teamMembers\" is missing and does not have an android:defaultValue")
      }
      return MyTeamFragmentArgs(__teamMembers)
    }
  }
}
