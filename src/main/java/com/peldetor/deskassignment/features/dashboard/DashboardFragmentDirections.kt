/*
 * Builds the navigation actions that lead away from the dashboard screen, each pairing an action
 * id from R.id with a Bundle of arguments for the destination. Callers use the companion
 * factories, which return NavDirections. The private data classes behind those factories turn
 * their fields into a Bundle only when getArguments is called, so a value that cannot go into a
 * Bundle fails at that moment rather than when the action is created. Actions without arguments
 * use ActionOnlyNavDirections instead of a class of their own.
 */
package com.peldetor.deskassignment.features.dashboard

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.models.MyBooking
import com.peldetor.deskassignment.models.Room
import com.peldetor.deskassignment.models.TeamMember
import com.peldetor.deskassignment.network.requests.SeeFloorPlanRequest
import com.peldetor.deskassignment.network.responses.City
import com.peldetor.deskassignment.network.responses.Country
import com.peldetor.deskassignment.network.responses.EmployeeResponse
import com.peldetor.deskassignment.network.responses.SettingsResponse
import java.io.Serializable

/**
 * The private constructor keeps the class from being instantiated, so only its companion functions
 * are used.
 */
class DashboardFragmentDirections private constructor() {
  /**
   * Carries a required room plus an optional request and an optional booking toward the floor plan
   * destination; as a data class, its equals and hashCode compare these three values.
   */
  private data class ActionNavigationDashboardToFloorplan(
    public val room: Room,
    public val bookRequest: SeeFloorPlanRequest?,
    public val myBooking: MyBooking?
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_navigation_dashboard_to_floorplan

    /**
     * The suppression silences the compiler warning on the casts below, which are checked at run
     * time instead; the isAssignableFrom tests choose the branch so that each cast matches the put
     * method it feeds.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        // Parcelable is tested before Serializable, so a type implementing both is stored with
        // putParcelable; a type implementing neither throws UnsupportedOperationException when
        // arguments are requested, not when the action is built.
        if (Parcelable::class.java.isAssignableFrom(Room::class.java)) {
          result.putParcelable("room", this.room as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Room::class.java)) {
          result.putSerializable("room", this.room as Serializable)
        } else {
          throw UnsupportedOperationException(Room::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // bookRequest may be null; the nullable cast lets null through, and the key is still
        // written with a null value, so the destination finds the key present but empty.
        if (Parcelable::class.java.isAssignableFrom(SeeFloorPlanRequest::class.java)) {
          result.putParcelable("bookRequest", this.bookRequest as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(SeeFloorPlanRequest::class.java)) {
          result.putSerializable("bookRequest", this.bookRequest as Serializable?)
        } else {
          throw UnsupportedOperationException(SeeFloorPlanRequest::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(MyBooking::class.java)) {
          result.putParcelable("myBooking", this.myBooking as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(MyBooking::class.java)) {
          result.putSerializable("myBooking", this.myBooking as Serializable?)
        } else {
          throw UnsupportedOperationException(MyBooking::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Arrays inside a data class compare by reference, so two instances holding different arrays
   * with the same countries are not equal.
   */
  private data class ActionNavigationDashboardToSelectCountryFragment(
    public val countries: kotlin.Array<Country>
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_navigation_dashboard_to_selectCountryFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        // The cast to Array<Parcelable> succeeds only if the runtime array type is assignable to a
        // Parcelable array, for example a Country array where Country implements Parcelable;
        // otherwise it throws ClassCastException here.
        result.putParcelableArray("countries", this.countries as Array<Parcelable>)
        return result
      }
  }

  private data class ActionNavigationDashboardToMyBookingsFragment(
    public val myBookings: kotlin.Array<MyBooking>
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_navigation_dashboard_to_myBookingsFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        // The same array cast rule applies to the MyBooking array, which is stored as one
        // parcelable array under "myBookings".
        result.putParcelableArray("myBookings", this.myBookings as Array<Parcelable>)
        return result
      }
  }

  private data class ActionNavigationDashboardToMyTeamFragment(
    public val teamMembers: kotlin.Array<TeamMember>
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_navigation_dashboard_to_myTeamFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        // The TeamMember array follows the same rule and is written under "teamMembers".
        result.putParcelableArray("teamMembers", this.teamMembers as Array<Parcelable>)
        return result
      }
  }

  private data class ActionNavigationDashboardToMySettingsFragment(
    public val settingsResponse: SettingsResponse
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_navigation_dashboard_to_mySettingsFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        // This uses the same Parcelable-then-Serializable choice as for the room; settingsResponse
        // is not nullable, so the non-null casts are used.
        if (Parcelable::class.java.isAssignableFrom(SettingsResponse::class.java)) {
          result.putParcelable("settingsResponse", this.settingsResponse as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SettingsResponse::class.java)) {
          result.putSerializable("settingsResponse", this.settingsResponse as Serializable)
        } else {
          throw UnsupportedOperationException(SettingsResponse::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionNavigationDashboardToMyUserRolesFragment(
    public val employeesResponse: kotlin.Array<EmployeeResponse>
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_navigation_dashboard_to_myUserRolesFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        // employeesResponse is sent as a single parcelable array under the key of the same name,
        // and the same cast rule applies.
        result.putParcelableArray("employeesResponse", this.employeesResponse as Array<Parcelable>)
        return result
      }
  }

  private data class ActionNavigationDashboardToMyScanQrCodeFragment(
    public val bookingId: Int,
    public val deskName: String
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_navigation_dashboard_to_myScanQrCodeFragment

    /**
     * Only an Int and a String are stored, so no type checks or casts are needed and no
     * suppression is declared. For example, bookingId 42 and deskName "A1" give a Bundle with
     * "bookingId" set to 42 and "deskName" set to "A1".
     */
    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("bookingId", this.bookingId)
        result.putString("deskName", this.deskName)
        return result
      }
  }

  /**
   * Puts one city, the full countries array and a flag into one Bundle, each under its own key, so
   * the destination can read them independently.
   */
  private data class ActionNavigationDashboardToSelectFloorFragment(
    public val selectedCity: City,
    public val countries: kotlin.Array<Country>,
    public val isDefaultFlow: Boolean
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_navigation_dashboard_to_selectFloorFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(City::class.java)) {
          result.putParcelable("selectedCity", this.selectedCity as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(City::class.java)) {
          result.putSerializable("selectedCity", this.selectedCity as Serializable)
        } else {
          throw UnsupportedOperationException(City::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putParcelableArray("countries", this.countries as Array<Parcelable>)
        // isDefaultFlow is stored as a plain boolean, so the Bundle always holds a value for it,
        // true or false.
        result.putBoolean("isDefaultFlow", this.isDefaultFlow)
        return result
      }
  }

  /**
   * Each factory only wraps its parameters; nothing is checked until getArguments runs on the
   * returned object.
   */
  public companion object {
    public fun actionNavigationDashboardToFloorplan(
      room: Room,
      bookRequest: SeeFloorPlanRequest?,
      myBooking: MyBooking?
    ): NavDirections = ActionNavigationDashboardToFloorplan(room, bookRequest, myBooking)

    public fun actionNavigationDashboardToSelectCountryFragment(countries: kotlin.Array<Country>):
        NavDirections = ActionNavigationDashboardToSelectCountryFragment(countries)

    /**
     * ActionOnlyNavDirections carries just the action id and an empty argument Bundle, which fits
     * because the book desk destination receives no arguments.
     */
    public fun actionNavigationDashboardToBookDeskFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_dashboard_to_bookDeskFragment)

    public fun actionNavigationDashboardToMyBookingsFragment(myBookings: kotlin.Array<MyBooking>):
        NavDirections = ActionNavigationDashboardToMyBookingsFragment(myBookings)

    public fun actionNavigationDashboardToMyTeamFragment(teamMembers: kotlin.Array<TeamMember>):
        NavDirections = ActionNavigationDashboardToMyTeamFragment(teamMembers)

    public fun actionNavigationDashboardToMySettingsFragment(settingsResponse: SettingsResponse):
        NavDirections = ActionNavigationDashboardToMySettingsFragment(settingsResponse)

    public fun actionNavigationDashboardToMyUserRolesFragment(employeesResponse:
        kotlin.Array<EmployeeResponse>): NavDirections =
        ActionNavigationDashboardToMyUserRolesFragment(employeesResponse)

    public fun actionNavigationDashboardToMyScanQrCodeFragment(bookingId: Int, deskName: String):
        NavDirections = ActionNavigationDashboardToMyScanQrCodeFragment(bookingId, deskName)

    public fun actionNavigationDashboardToSelectFloorFragment(
      selectedCity: City,
      countries: kotlin.Array<Country>,
      isDefaultFlow: Boolean
    ): NavDirections = ActionNavigationDashboardToSelectFloorFragment(selectedCity, countries,
        isDefaultFlow)

    /**
     * Like the book desk action, the notification and user manual actions pass no arguments, only
     * their action ids.
     */
    public fun actionNavigationDashboardToNotificationFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_dashboard_to_notificationFragment)

    public fun actionNavigationDashboardToUserManualFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_dashboard_to_userManualFragment)
  }
}
