/*
 * Drives the team lead's My Team screen against DeskServer. It signs in as laura.lead, filters the
 * member list through the search box, changes one member's type through the row's action dialog,
 * and then walks the country, city and floor pickers to move her. Each step is checked on screen
 * and also in DeskServer.state, so a change counts only once the server record shows it.
 */
package com.peldetor.deskassignment

import android.view.View
import android.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.peldetor.deskassignment.features.dashboard.location.SelectCityFragment
import com.peldetor.deskassignment.features.dashboard.location.SelectCountryFragment
import com.peldetor.deskassignment.features.dashboard.location.SelectFloorFragment
import com.peldetor.deskassignment.features.myteam.MyTeamFragment
import com.peldetor.deskassignment.server.DeskServer
import org.junit.Assert.assertEquals
import org.junit.Test

class MyTeamTest : AppTest() {

    @Test
    fun teamLeadFiltersTheTeamAndChangesAMembersTypeAndLocation() {
        val main = openMyTeam()
        val list = main.findViewById<RecyclerView>(R.id.myTeamRecyclerView)
        assertEquals(listOf("Fixed, Fred", "Flex, Flora", "Employee, Eve"), rows(list).map { it.field(R.id.myTeamNameTV) })
        // Three rows show before any filter. The query "flo" matches only Flora's name, so one row
        // is left.
        main.findViewById<SearchView>(R.id.myTeamSearchView).setQuery("flo", false)
        idle()
        assertEquals(listOf("Flex, Flora"), rows(list).map { it.field(R.id.myTeamNameTV) })
        assertEquals("Flexible", rows(list)[0].field(R.id.myTeamTypeTV))

        // Row 0 is Flora because the filter is still on. The next assertion needs the filter to
        // survive the update, since it expects only her row with the new type.
        setType(main, 0, R.id.btn_fixed)
        // Fixed is saved on the server as typeId 2.
        assertEquals(2, flora().typeId)
        assertEquals(listOf("Flex, Flora" to "Fixed"), rows(list).map { it.field(R.id.myTeamNameTV) to it.field(R.id.myTeamTypeTV) })

        rows(list)[0].performClick()
        pickAction(main.getString(R.string.change_location))
        waitFor("the countries") { main.shown() is SelectCountryFragment }
        pick(main, R.id.recyclerViewLocation, R.id.location_name, "Spain")
        waitFor("the cities") { main.shown() is SelectCityFragment }
        pick(main, R.id.recyclerViewLocation, R.id.location_name, "Madrid")
        waitFor("the floors") { main.shown() is SelectFloorFragment }
        pick(main, R.id.recyclerViewFloor, R.id.name, "3rd Floor")
        // The team screen counts as back only once the server record also holds location 201. The
        // recycler view is then looked up afresh after the round trip through the pickers.
        waitFor("the team again") { main.shown() is MyTeamFragment && flora().locationId == 201 }
        waitFor("the new location") { rows(main.findViewById(R.id.myTeamRecyclerView)).any { it.field(R.id.myTeamLocationTV) == "Madrid, 3rd Floor" } }
        // Moving Flora must leave the type set earlier untouched.
        assertEquals(2, flora().typeId)
    }

    private fun openMyTeam(): MainActivity {
        val main = signIn("laura.lead").get()
        tapCard(main, R.string.my_team)
        waitFor("my team") { main.shown() is MyTeamFragment }
        return main
    }

    /** Picks Change type for row [position] and taps [button] in the type dialog. */
    private fun setType(main: MainActivity, position: Int, button: Int) {
        rows(main.findViewById(R.id.myTeamRecyclerView))[position].performClick()
        pickAction(main.getString(R.string.change_type))
        latestDialog()!!.findViewById<View>(button).performClick()
        waitFor("the updated team") { lastToast() == main.getString(R.string.my_team_update_success) }
    }

    /**
     * Reads Flora's record from the server state on each call, so it reflects the latest update.
     */
    private fun flora() = DeskServer.state.employees.first { it.username == "flora.flex" }
}

/** Taps the row of list [list] whose [field] reads [name]. */
fun AppTest.pick(main: MainActivity, list: Int, field: Int, name: String) {
    // first throws NoSuchElementException when no row matches, which fails the test at once
    // without waiting. idle then lets the work started by the tap run.
    rows(main.findViewById(list)).first { it.field(field) == name }.performClick()
    idle()
}
