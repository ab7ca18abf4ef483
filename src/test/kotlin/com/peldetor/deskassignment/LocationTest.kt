/*
 * Covers changing the employee's location, starting from the dashboard's city card. It checks the
 * floors of the current city, saving a floor as the location, dropping a reply that comes after
 * the floors screen is left, and the menu dialog that leads to the country or city lists.
 * openFloors signs in, lets pending calls finish, opens the floors and checks the two floors of
 * Lisbon before each test goes on.
 */
package com.peldetor.deskassignment

import android.view.View
import com.peldetor.deskassignment.features.dashboard.location.SelectCityFragment
import com.peldetor.deskassignment.features.dashboard.location.SelectCountryFragment
import com.peldetor.deskassignment.features.dashboard.location.SelectFloorFragment
import com.peldetor.deskassignment.server.DeskServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LocationTest : AppTest() {

    @Test
    fun aFloorOfTheCurrentCityBecomesMyLocation() {
        val main = openFloors()
        assertEquals("Lisbon", main.text(R.id.locationName))
        pick(main, R.id.recyclerViewFloor, R.id.name, "2nd Floor")
        waitFor("the dashboard") { main.shownId() == R.id.navigation_dashboard }
        assertEquals(main.getString(R.string.my_team_update_success), lastToast())
        // Location 102 is the 2nd Floor of Lisbon in the server data.
        assertEquals(102, DeskServer.state.employees.first { it.username == "eve.employee" }.locationId)
        // Pending calls end before the card is read, so the card shows the reloaded location.
        endCalls()
        assertEquals("Lisbon", main.card(R.id.cityCard, R.id.mainTextView))
        assertEquals("2nd Floor", main.card(R.id.cityCard, R.id.bottomTextView))
    }

    /**
     * The floor is tapped and the screen is left before the reply arrives. The server still saves
     * the new location, but the app must stay on the dashboard.
     */
    @Test
    fun aLocationReplyThatComesAfterTheFloorsAreLeftIsDropped() {
        val main = openFloors()
        rows(main.findViewById(R.id.recyclerViewFloor)).first { it.field(R.id.name) == "2nd Floor" }.performClick()
        main.onBackPressed()
        // The back navigation completes before the calls end, so the reply comes after the floors
        // screen is gone.
        main.navigateNow()
        endCalls()
        assertEquals(R.id.navigation_dashboard, main.shownId())
        assertEquals(102, DeskServer.state.employees.first { it.username == "eve.employee" }.locationId)
    }

    @Test
    fun theMenuDialogsButtonsLeadToTheCountryOrTheCityList() {
        val main = openFloors()
        changeLocation(main, R.id.btn_change_country)
        waitFor("the countries") { main.shown() is SelectCountryFragment }
        // Countries are listed in this order.
        assertEquals(listOf("Portugal", "Spain"), rows(main.findViewById(R.id.recyclerViewLocation)).map { it.field(R.id.location_name) })

        main.onBackPressed()
        waitFor("the floors") { main.shown() is SelectFloorFragment }
        changeLocation(main, R.id.btn_change_city)
        waitFor("the cities") { main.shown() is SelectCityFragment }
        assertEquals(listOf("Lisbon", "Porto"), rows(main.findViewById(R.id.recyclerViewLocation)).map { it.field(R.id.location_name) })

        main.onBackPressed()
        waitFor("the floors") { main.shown() is SelectFloorFragment }
        changeLocation(main, R.id.btn_cancel)
        // Cancel closes the dialog and leaves the floors screen in place.
        assertFalse(latestDialog()!!.isShowing)
        assertTrue(main.shown() is SelectFloorFragment)
    }

    private fun openFloors(): MainActivity {
        val main = signIn("eve.employee").get()
        // Calls started by sign-in are finished before the city card is tapped.
        endCalls()
        main.findViewById<View>(R.id.cityCard).performClick()
        waitFor("the floors") { main.shown() is SelectFloorFragment }
        assertEquals(listOf("1st Floor", "2nd Floor"), rows(main.findViewById(R.id.recyclerViewFloor)).map { it.field(R.id.name) })
        return main
    }

    /** Opens the change-location dialog from the menu and taps [button]. */
    private fun changeLocation(main: MainActivity, button: Int) {
        shadowOf(main).clickMenuItem(R.id.changeCountryCityMenuItem)
        idle()
        latestDialog()!!.findViewById<View>(button).performClick()
        idle()
    }
}
