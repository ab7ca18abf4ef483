/*
 * Builds the navigation actions that leave the floor selection screen. The companion's factory
 * methods wrap their arguments in private NavDirections objects. The navigation controller then
 * reads each object's action id and its argument Bundle. Country arrays always go in as a
 * parcelable array under "countries". The single selected country is stored as Parcelable or
 * Serializable, depending on which one Country implements.
 */
package com.peldetor.deskassignment.features.dashboard.location

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.network.responses.Country
import java.io.Serializable

/**
 * The private constructor leaves the companion factories as the only way to create these actions.
 */
class SelectFloorFragmentDirections private constructor() {
  private data class ActionSelectFloorFragmentToSelectCountryFragment(
    val countries: Array<Country>
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_selectFloorFragment_to_selectCountryFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putParcelableArray("countries", this.countries)
        return result
      }
  }

  private data class ActionSelectFloorFragmentToSelectCityFragment(
    val selectedCountry: Country,
    val countries: Array<Country>
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_selectFloorFragment_to_select_CityFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // The type is checked on the class at run time. If Country implements neither interface,
        // getArguments throws, so navigation with this action cannot build its bundle.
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
    fun actionSelectFloorFragmentToSelectCountryFragment(countries: Array<Country>): NavDirections
        = ActionSelectFloorFragmentToSelectCountryFragment(countries)

    fun actionSelectFloorFragmentToSelectCityFragment(
      selectedCountry: Country,
      countries: Array<Country>
    ): NavDirections = ActionSelectFloorFragmentToSelectCityFragment(selectedCountry, countries)
  }
}
