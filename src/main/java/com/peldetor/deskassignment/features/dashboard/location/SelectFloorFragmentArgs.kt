/*
 * Carries the selected city, the country list and the default-flow flag for the floor screen and
 * converts them to and from a Bundle. toBundle writes each value under its property name, and
 * fromBundle reads the same keys back. fromBundle throws IllegalArgumentException when a key is
 * absent or holds null, so all three arguments are required.
 */
package com.peldetor.deskassignment.features.dashboard.location

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.peldetor.deskassignment.network.responses.City
import com.peldetor.deskassignment.network.responses.Country

import java.io.Serializable

data class SelectFloorFragmentArgs(
    val selectedCity: City,
    val countries: Array<Country>,
    val isDefaultFlow: Boolean
) : NavArgs {
    /**
     * The casts to Parcelable or Serializable are only reached after a reflection check on City,
     * so whichever cast runs matches City's actual type.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // The storage form is chosen at runtime from what City implements, with Parcelable checked
        // first. A City that is neither makes both directions throw UnsupportedOperationException.
        if (Parcelable::class.java.isAssignableFrom(City::class.java)) {
            result.putParcelable("selectedCity", this.selectedCity as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(City::class.java)) {
            result.putSerializable("selectedCity", this.selectedCity as Serializable)
        } else {
            throw UnsupportedOperationException(City::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Country is stored directly as a Parcelable array, with no runtime check like the one for
        // City.
        result.putParcelableArray("countries", this.countries)
        result.putBoolean("isDefaultFlow", this.isDefaultFlow)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SelectFloorFragmentArgs {
            // Setting the class loader lets the bundle unmarshal the app's own Parcelable classes
            // when values are read.
            bundle.classLoader = SelectFloorFragmentArgs::class.java.classLoader
            val __selectedCity : City?
            if (bundle.containsKey("selectedCity")) {
                if (Parcelable::class.java.isAssignableFrom(City::class.java) ||
                        Serializable::class.java.isAssignableFrom(City::class.java)) {
                    // bundle.get returns the value whether it was stored as Parcelable or
                    // Serializable, so a single cast covers both.
                    __selectedCity = bundle.get("selectedCity") as City?
                } else {
                    throw UnsupportedOperationException(City::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__selectedCity == null) {
                    throw IllegalArgumentException("Argument \"selectedCity\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"selectedCity\" is missing and does not have an android:defaultValue")
            }
            val __countries : Array<Country>?
            if (bundle.containsKey("countries")) {
                // getParcelableArray returns a plain Parcelable array, so each element is cast to
                // Country and the list is rebuilt as an Array<Country>.
                __countries = bundle.getParcelableArray("countries")?.map { it as Country }?.toTypedArray()
                if (__countries == null) {
                    throw IllegalArgumentException("Argument \"countries\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"countries\" is missing and does not have an android:defaultValue")
            }
            val __isDefaultFlow : Boolean
            // The containsKey check is needed because getBoolean returns false for a missing key,
            // which would pass silently as a valid value.
            if (bundle.containsKey("isDefaultFlow")) {
                __isDefaultFlow = bundle.getBoolean("isDefaultFlow")
            } else {
                throw IllegalArgumentException("Required argument \"isDefaultFlow\" is missing and does not have an android:defaultValue")
            }
            return SelectFloorFragmentArgs(__selectedCity, __countries, __isDefaultFlow)
        }
    }
}
