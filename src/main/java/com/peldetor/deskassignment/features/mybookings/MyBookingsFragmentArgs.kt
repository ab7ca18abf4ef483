/*
 * Carries the bookings array into the my bookings screen. toBundle stores it under "myBookings",
 * and fromBundle reads it back. fromBundle throws IllegalArgumentException when the key is missing
 * or holds null.
 */
package com.peldetor.deskassignment.features.mybookings

import android.os.Bundle
import androidx.navigation.NavArgs
import com.peldetor.deskassignment.models.MyBooking

data class MyBookingsFragmentArgs(
  val myBookings: Array<MyBooking>
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putParcelableArray("myBookings", myBookings)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): MyBookingsFragmentArgs {
      // Lets the bundle find the MyBooking class when it unparcels the array.
      bundle.classLoader = MyBookingsFragmentArgs::class.java.classLoader
      val __myBookings : Array<MyBooking>?
      if (bundle.containsKey("myBookings")) {
        // The array comes back typed as Parcelable, so each element is cast to MyBooking and
        // copied into a new array. An element of another type throws ClassCastException.
        __myBookings = bundle.getParcelableArray("myBookings")?.map {
          it as MyBooking
        }?.toTypedArray()
        if (__myBookings == null) {
          throw IllegalArgumentException("Argument \"myBookings\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"myBookings\" is missing and does not have an android:defaultValue")
      }
      return MyBookingsFragmentArgs(__myBookings)
    }
  }
}
