/*
 * Builds the navigation request that moves from city selection to floor selection. It carries the
 * chosen city, the full country array and a flow flag. Callers get it from the companion factory
 * and pass it to a NavController, which reads the action id and the argument Bundle.
 */
package com.peldetor.deskassignment.features.dashboard.location

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.network.responses.City
import com.peldetor.deskassignment.network.responses.Country
import java.io.Serializable

class SelectCityFragmentDirections private constructor() {
  private data class ActionSelectCityFragmentToSelectFloorFragment(
    val selectedCity: City,
    val countries: Array<Country>,
    val isDefaultFlow: Boolean
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_selectCityFragment_to_selectFloorFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // City is stored under whichever interface it implements, checked at run time. A type with
      // neither makes getArguments throw, so the failure appears only when navigation is
      // attempted.
      if (Parcelable::class.java.isAssignableFrom(City::class.java)) {
        result.putParcelable("selectedCity", this.selectedCity as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(City::class.java)) {
        result.putSerializable("selectedCity", this.selectedCity as Serializable)
      } else {
        throw UnsupportedOperationException(City::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      result.putParcelableArray("countries", this.countries)
      result.putBoolean("isDefaultFlow", this.isDefaultFlow)
      return result
    }
  }

  companion object {
    public fun actionSelectCityFragmentToSelectFloorFragment(
      selectedCity: City,
      countries: Array<Country>,
      isDefaultFlow: Boolean
    ): NavDirections = ActionSelectCityFragmentToSelectFloorFragment(selectedCity, countries,
        isDefaultFlow)
  }
}
