/*
 * Carries selectedCountry and the countries array between navigation destinations in a Bundle.
 * toBundle writes both values under fixed keys and fromBundle reads them back, so the key strings
 * must match. fromBundle throws IllegalArgumentException for a missing or null value rather than
 * returning partial arguments.
 */
package com.peldetor.deskassignment.features.dashboard.location

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.peldetor.deskassignment.network.responses.Country
import java.io.Serializable

data class SelectCityFragmentArgs(
  val selectedCountry: Country,
  val countries: Array<Country>
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // The branch depends only on Country's class, so every call takes the same one, and Parcelable
    // is checked first.
    if (Parcelable::class.java.isAssignableFrom(Country::class.java)) {
      result.putParcelable("selectedCountry", this.selectedCountry as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Country::class.java)) {
      result.putSerializable("selectedCountry", this.selectedCountry as Serializable)
    } else {
      throw UnsupportedOperationException(Country::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    // putParcelableArray accepts only an array of Parcelable, so Country must be Parcelable for
    // this call to compile.
    result.putParcelableArray("countries", this.countries)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SelectCityFragmentArgs {
      // Points the Bundle at this class's class loader so it can rebuild Country objects when
      // reading them.
      bundle.classLoader = SelectCityFragmentArgs::class.java.classLoader
      val __selectedCountry : Country
      // A missing key and a key holding null fail with different messages, which separates an
      // omitted argument from a null one.
      if (bundle.containsKey("selectedCountry")) {
        if (Parcelable::class.java.isAssignableFrom(Country::class.java) ||
            Serializable::class.java.isAssignableFrom(Country::class.java)) {
          __selectedCountry = bundle.get("selectedCountry") as Country?
              ?: throw IllegalArgumentException("Argument \"selectedCountry\" is marked as non-null but was passed a null value.")
        } else {
          throw UnsupportedOperationException(Country::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"selectedCountry\" is missing and does not have an android:defaultValue")
      }
      val __countries : Array<Country>
      if (bundle.containsKey("countries")) {
        @Suppress("UNCHECKED_CAST", "NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
        val __countriesList = bundle.getParcelableArray("countries")?.map { it as Country}
        __countries = __countriesList?.toTypedArray()
            ?: throw IllegalArgumentException("Argument \"countries\" is marked as non-null but was passed a null value.")
      } else {
        throw IllegalArgumentException("Required argument \"countries\" is missing and does not have an android:defaultValue")
      }
      return SelectCityFragmentArgs(__selectedCountry, __countries)
    }
  }
}
