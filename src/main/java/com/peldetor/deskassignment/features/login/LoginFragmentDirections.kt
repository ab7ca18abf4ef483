/*
 * Builds the navigation requests that leave the login screen. One carries the countries array in a
 * bundle for the country selection screen. The other is a plain action to the about screen with no
 * arguments.
 */
package com.peldetor.deskassignment.features.login

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.network.responses.Country

class LoginFragmentDirections private constructor() {
  companion object {
    fun actionLoginFragmentToSelectCountryFragment(countries: Array<Country>): NavDirections =
        ActionLoginFragmentToSelectCountryFragment(countries)

    fun actionLoginFragmentToAboutFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginFragment_to_AboutFragment)
  }

  private data class ActionLoginFragmentToSelectCountryFragment(
    val countries: Array<Country>
  ) : NavDirections {
    override fun getArguments(): Bundle {
      val result = Bundle()
      // Stored under the key "countries" as a parcelable array, so each Country must be
      // Parcelable.
      result.putParcelableArray("countries", countries)
      return result
    }

    override fun getActionId(): Int = R.id.action_loginFragment_to_selectCountryFragment
  }
}
