/*
 * Builds the navigation action from the my-team screen to country selection: the companion factory
 * wraps the countries array in a NavDirections whose arguments Bundle stores it under "countries"
 * and whose action id picks the destination.
 */
package com.peldetor.deskassignment.features.myteam

import android.os.Bundle
import androidx.navigation.NavDirections
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.network.responses.Country

class MyTeamFragmentDirections private constructor() {
  private data class ActionMyTeamFragmentToSelectCountryFragment(
    val countries: Array<Country>
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_myTeamFragment_to_selectCountryFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putParcelableArray("countries", this.countries)
      return result
    }
  }

  companion object {
    fun actionMyTeamFragmentToSelectCountryFragment(countries: Array<Country>): NavDirections =
        ActionMyTeamFragmentToSelectCountryFragment(countries)
  }
}
