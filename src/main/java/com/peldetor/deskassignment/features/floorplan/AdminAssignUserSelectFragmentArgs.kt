/*
 * Carries the arguments for the user selection screen. toBundle writes deskId and users under
 * fixed keys, and fromBundle reads them back. Both arguments are required and have no default, so
 * a missing key or a null users array throws IllegalArgumentException.
 */
package com.peldetor.deskassignment.features.floorplan

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.peldetor.deskassignment.models.UserLight

data class AdminAssignUserSelectFragmentArgs(
  val deskId: Int,
  val users: Array<UserLight>
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("deskId", this.deskId)
    result.putParcelableArray("users", this.users)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AdminAssignUserSelectFragmentArgs {
      // Setting the class loader lets the bundle unmarshal UserLight parcelables.
      bundle.classLoader = AdminAssignUserSelectFragmentArgs::class.java.classLoader
      val __deskId : Int
      if (bundle.containsKey("deskId")) {
        __deskId = bundle.getInt("deskId")
      } else {
        throw IllegalArgumentException("Required argument \"deskId\" is missing and does not have an android:defaultValue")
      }
      val __users : Array<UserLight>?
      if (bundle.containsKey("users")) {
        val unsafeArguments = bundle.getParcelableArray("users")
        if (unsafeArguments != null) {
          // getParcelableArray yields plain Parcelable elements, so each one is cast into a new
          // typed array. An element that is not a UserLight throws ClassCastException.
          __users = Array(unsafeArguments.size, {
              unsafeArguments[it] as UserLight })
        } else {
          __users = null
        }
      } else {
        throw IllegalArgumentException("Required argument \"users\" is missing and does not have an android:defaultValue")
      }
      if (__users == null) {
        throw IllegalArgumentException("Argument \"users\" is marked as non-null but was passed a null value.")
      }
      return AdminAssignUserSelectFragmentArgs(__deskId, __users)
    }
  }
}
