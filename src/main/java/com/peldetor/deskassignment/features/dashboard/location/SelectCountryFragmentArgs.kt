/*
 * Holds the country array this screen needs and converts it to and from a Bundle under the key
 * countries. This lets the array travel between destinations.
 */
package com.peldetor.deskassignment.features.dashboard.location

import android.os.Bundle
import androidx.navigation.NavArgs
import com.peldetor.deskassignment.network.responses.Country

data class SelectCountryFragmentArgs(
  val countries: Array<Country>
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putParcelableArray("countries", this.countries)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SelectCountryFragmentArgs {
      // Setting the class loader lets the Bundle unmarshal Country objects, whose class belongs to
      // the app.
      bundle.classLoader = SelectCountryFragmentArgs::class.java.classLoader
      val __countries : Array<Country>?
      if (bundle.containsKey("countries")) {
        val __array = bundle.getParcelableArray("countries")
        // The stored array is typed as Parcelable, so each element is cast one by one. An element
        // of any other type throws ClassCastException.
        __countries = __array?.map{ it as Country }?.toTypedArray()
        if (__countries == null) {
          throw IllegalArgumentException("Argument \"countries\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"countries\" is missing and does not have an android:defaultValue")
      }
      return SelectCountryFragmentArgs(__countries)
    }
  }
}
