/*
 * Builds the navigation request from country selection to city selection. It carries the picked
 * country and the whole country array, so the next screen can still pass them on. The companion
 * factory hides the private action class, and NavController reads its id and Bundle.
 */
package com.peldetor.deskassignment.features.dashboard.location

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.network.responses.Country
import java.io.Serializable

class SelectCountryFragmentDirections private constructor() {
  private data class ActionSelectCountryFragmentToSelectCityFragment(
    val selectedCountry: Country,
    val countries: Array<Country>
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_selectCountryFragment_to_selectCityFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Country is also written with putParcelableArray below, so it must be Parcelable, and this
      // first branch is the one taken.
      if (Parcelable::class.java.isAssignableFrom(Country::class.java)) {
        result.putParcelable("selectedCountry", this.selectedCountry as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Country::class.java)) {
        result.putSerializable("selectedCountry", this.selectedCountry as Serializable)
      } else {
        throw UnsupportedOperationException(Country::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      result.putParcelableArray("countries", this.countries)
      return result
    }
  }

  companion object {
    public fun actionSelectCountryFragmentToSelectCityFragment(
      selectedCountry: Country,
      countries: Array<Country>
    ): NavDirections = ActionSelectCountryFragmentToSelectCityFragment(selectedCountry, countries)
  }
}
