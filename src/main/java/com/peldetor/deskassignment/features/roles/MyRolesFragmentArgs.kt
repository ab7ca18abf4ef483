/*
 * Holds the employee array passed to the roles screen and converts it to and from a Bundle under
 * the key "employeesResponse". fromBundle throws IllegalArgumentException when the key is absent
 * or holds null.
 */
package com.peldetor.deskassignment.features.roles

import android.os.Bundle
import androidx.navigation.NavArgs
import com.peldetor.deskassignment.network.responses.EmployeeResponse

data class MyRolesFragmentArgs(
 val employeesResponse: Array<EmployeeResponse>
) : NavArgs {
 fun toBundle(): Bundle {
  val __outBundle = Bundle()
  __outBundle.putParcelableArray("employeesResponse", this.employeesResponse)
  return __outBundle
 }

 companion object {
  @JvmStatic
  fun fromBundle(bundle: Bundle): MyRolesFragmentArgs {
   // Uses this class's loader so the Bundle can unmarshal the EmployeeResponse parcelables.
   bundle.classLoader = MyRolesFragmentArgs::class.java.classLoader
   val __employeesResponse : Array<EmployeeResponse>?
   if (bundle.containsKey("employeesResponse")) {
    __employeesResponse = bundle.getParcelableArray("employeesResponse")
     ?.map { it as EmployeeResponse }
     ?.toTypedArray()
    if (__employeesResponse == null) {
     throw IllegalArgumentException("Argument \"employeesResponse\" is marked as non-null but was passed a null value.")
    }
   } else {
    throw IllegalArgumentException("Required argument \"employeesResponse\" is missing and does not have an android:defaultValue")
   }
   return MyRolesFragmentArgs(__employeesResponse)
  }
 }
}
