/*
 * Covers the desk actions that the floor plan offers to each role. A team lead assigns a desk to a
 * fixed team member, and an admin picks the assignee from an employee search. Bookings are
 * unassigned or released from the desk details screen, and a facility admin changes a desk's type,
 * including the server's refusal and the forced retry. Each test opens the plan with
 * openFloorPlan, taps a desk view by id and picks an action by its localized label, then checks
 * both the UI and DeskServer.state. assignFromTomorrow and details share the steps for the
 * interval screen and the details screen.
 */
package com.peldetor.deskassignment

import android.view.View
import android.widget.DatePicker
import android.widget.SearchView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.peldetor.deskassignment.features.floorplan.AdminAssignUserSelectFragment
import com.peldetor.deskassignment.features.floorplan.AssignDeskIntervalSelectFragment
import com.peldetor.deskassignment.features.floorplan.AssignDeskNameSelectFragment
import com.peldetor.deskassignment.features.floorplan.DeskDetailsFragment
import com.peldetor.deskassignment.features.floorplan.FloorplanFragment
import com.peldetor.deskassignment.server.DeskServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate

class DeskAdminTest : AppTest() {

    @Test
    fun teamLeadAssignsAFixedDeskToAFixedTeamMember() {
        val main = openFloorPlan("laura.lead")
        main.desk(7).performClick()
        // A team lead gets Details, Assign desk and Cancel for desk 7.
        assertEquals(listOf("Details", "Assign desk", "Cancel"), deskActions())
        pickAction(main.getString(R.string.assign_desk))
        waitFor("the fixed members") { main.shown() is AssignDeskNameSelectFragment }
        val members = rows(main.findViewById(R.id.fixedMembersRecyclerView))
        // The fixed-members list holds a single row, which is the one assigned below.
        assertEquals(listOf("Fixed, Fred"), members.map { it.field(R.id.fixedMemberNameTW) })
        members[0].performClick()
        assignFromTomorrow(main)

        // The new assignment is read as the last booking on the server, so this check relies on
        // the server appending bookings. It is permanent, starts tomorrow and has no end date.
        val assignment = DeskServer.state.bookings.last()
        // The hour pickers start at 9:00 for one hour.
        assertEquals(listOf(7, 2, true, LocalDate.now().plusDays(1), null, "09:00", "10:00"), with(assignment) {
            listOf(deskId, employeeId, permanent, start, end, startHour, endHour)
        })
    }

    @Test
    fun anAdminPicksTheEmployeeFromASearch() {
        val main = openFloorPlan("adam.admin")
        main.desk(7).performClick()
        pickAction(main.getString(R.string.assign_desk))
        waitFor("the employee search") { main.shown() is AdminAssignUserSelectFragment }
        val list = main.findViewById<RecyclerView>(R.id.employeeSearchRecyclerView)
        // Before any query the search list holds one row per employee on the server.
        assertEquals(DeskServer.state.employees.size, rows(list).size)
        // "e" is cancelled by "eve" at once, and that is no error.
        main.findViewById<SearchView>(R.id.employeeSearchView).setQuery("e", false)
        main.findViewById<SearchView>(R.id.employeeSearchView).setQuery("eve", false)
        waitFor("the search") { list.adapter!!.itemCount == 1 }
        endCalls()
        // After every call has ended, the last toast must not be the employee-loading error, so
        // the superseded 'e' query shows no failure.
        assertNotEquals(main.getString(R.string.error_employees), lastToast())
        val eve = rows(list).single()
        assertEquals("Employee, Eve", eve.field(R.id.tv_name))
        assertEquals("Finance", eve.field(R.id.tv_department))
        eve.performClick()
        assignFromTomorrow(main)
        // Desk 7 goes to employee 6, the id of the single search hit.
        assertEquals(listOf(7, 6), DeskServer.state.bookings.last().let { listOf(it.deskId, it.employeeId) })
    }

    @Test
    fun aTeamLeadUnassignsAFixedDeskFromItsDetails() {
        val main = openFloorPlan("laura.lead")
        val row = details(main, 6).single()
        assertEquals("Fred Fixed", row.field(R.id.deskDetailsUserNameTV))
        // A fixed assignment reads 'Assigned' with its hours, and its cancel button is labelled
        // Unassign instead of Cancel.
        assertEquals("Assigned 08:00 - 18:00", row.field(R.id.deskDetailsInterval))
        assertEquals(main.getString(R.string.unassign), row.field(R.id.deskDetailsCancel))
        row.findViewById<View>(R.id.deskDetailsCancel).performClick()
        confirm()
        waitFor("the unassignment") { lastToast() == main.getString(R.string.unassign_success) }
        // Booking 8 is desk 6's fixed assignment. It stays on the server marked canceled, and the
        // details list becomes empty.
        assertTrue(DeskServer.state.bookings.first { it.id == 8 }.canceled)
        assertEquals(0, main.findViewById<RecyclerView>(R.id.recyclerViewDeskDetails).adapter!!.itemCount)
    }

    @Test
    fun anAdminReleasesAnotherPersonsBookingFromDeskDetails() {
        val main = openFloorPlan("adam.admin")
        val row = details(main, 2).single()
        assertEquals("Flora Flex", row.field(R.id.deskDetailsUserNameTV))
        // For an admin, another person's booking shows a Cancel button, which the employee does
        // not get in FloorplanTest.
        assertEquals(main.getString(R.string.cancel), row.field(R.id.deskDetailsCancel))
        row.findViewById<View>(R.id.deskDetailsCancel).performClick()
        confirm()
        waitFor("the release") { lastToast() == main.getString(R.string.release_desk_success) }
        // Booking 1 is the one on desk 2, and releasing it marks it canceled on the server.
        assertTrue(DeskServer.state.bookings.first { it.id == 1 }.canceled)
        assertEquals(0, main.findViewById<RecyclerView>(R.id.recyclerViewDeskDetails).adapter!!.itemCount)
    }

    @Test
    fun facilityAdminChangesADesksType() {
        val main = openFloorPlan("fiona.facility")
        main.desk(1).performClick()
        // A facility admin gets only Change status and Cancel for a desk, with no Details or
        // Assign.
        assertEquals(listOf("Change status", "Cancel"), deskActions())
        pickAction(main.getString(R.string.change_status))
        latestDialog()!!.findViewById<View>(R.id.setUnavailableButton).performClick()
        waitFor("the change") { lastToast() == main.getString(R.string.change_desk_type_success, main.getString(R.string.unavailable)) }
        // Setting the desk unavailable stores type 3 on the server, and the desk view turns light
        // grey.
        assertEquals(3, serverDesk(1).type)
        assertEquals(main.getColor(R.color.unavailable_desk_light_grey), main.desk(1).colour())
    }

    @Test
    fun aRefusedChangeOffersToForceItAndADedicatedDeskAsksForADepartment() {
        val main = openFloorPlan("fiona.facility")
        // A2 is booked today: the server refuses with a message, and Yes sends the change forced.
        main.desk(2).performClick()
        pickAction(main.getString(R.string.change_status))
        latestDialog()!!.findViewById<View>(R.id.setUnavailableButton).performClick()
        waitFor("the refusal") { (latestDialog() as? AlertDialog)?.isShowing == true }
        assertEquals("Desk A2 has 1 booking(s) ahead. Change it anyway and cancel them?", (latestDialog() as AlertDialog).message())
        // The refusal leaves the server's type at 1 until the user answers Yes.
        assertEquals(1, serverDesk(2).type)
        confirm()
        // Confirming resends the change as forced, so the server sets type 3 and cancels the
        // booking that stood on A2.
        waitFor("the forced change") { serverDesk(2).type == 3 }
        assertTrue(DeskServer.state.bookings.first { it.id == 1 }.canceled)
        waitFor("the grey desk") { main.desk(2).colour() == main.getColor(R.color.unavailable_desk_light_grey) }

        // A5 is booked tomorrow: the forced Dedicated change keeps the department picked for it.
        main.desk(5).performClick()
        pickAction(main.getString(R.string.change_status))
        latestDialog()!!.findViewById<View>(R.id.setDedicatedButton).performClick()
        // Idles so the department dialog opens before its list is looked up.
        idle()
        val departments = latestDialog()!!.findViewById<RecyclerView>(R.id.rv_departments)
        waitFor("the departments") { departments.adapter!!.itemCount > 0 }
        val names = rows(departments)
        // Departments are listed in the server's order, so names[2] is the third department, whose
        // id is expected to be 3 below.
        assertEquals(DeskServer.state.departments.map { it.name }, names.map { it.field(R.id.tv_department) })
        names[2].performClick()
        waitFor("the refusal") { (latestDialog() as? AlertDialog)?.isShowing == true }
        assertEquals("Desk A5 has 1 booking(s) ahead. Change it anyway and cancel them?", (latestDialog() as AlertDialog).message())
        assertEquals(1, serverDesk(5).type)
        confirm()
        waitFor("the dedicated desk") { main.desk(5).colour() == main.getColor(R.color.dedicated_desk_purple) }
        // The forced retry keeps the department picked before the refusal, giving type 5 and
        // department 3.
        assertEquals(listOf(5, 3), serverDesk(5).let { listOf(it.type, it.departmentId) })
        // Booking 3 is the one on A5 tomorrow, and the forced change cancels it.
        assertTrue(DeskServer.state.bookings.first { it.id == 3 }.canceled)
    }

    /** Picks the start hour and tomorrow on the interval screen, then assigns; answers on the floor plan. */
    private fun assignFromTomorrow(main: MainActivity) {
        waitFor("the interval screen") { main.shown() is AssignDeskIntervalSelectFragment }
        main.click(R.id.startHourButton)
        main.click(R.id.startDatePickerButton)
        val tomorrow = LocalDate.now().plusDays(1)
        // DatePicker months are zero-based, hence monthValue - 1; a date in March is passed as
        // month 2.
        main.findViewById<DatePicker>(R.id.startDatePicker).updateDate(tomorrow.year, tomorrow.monthValue - 1, tomorrow.dayOfMonth)
        waitFor("the assign button") { main.findViewById<View>(R.id.assignButton).isEnabled }
        main.click(R.id.assignButton)
        // The success toast is awaited first and the return to the floor plan second, so callers
        // read server state only after both.
        waitFor("the assignment") { lastToast() == main.getString(R.string.succes_assign) }
        waitFor("the floor plan") { main.shown() is FloorplanFragment }
    }

    /** Opens Details of desk [id] and answers its booking rows. */
    private fun details(main: MainActivity, id: Int): List<View> {
        main.desk(id).performClick()
        pickAction(main.getString(R.string.see_details))
        waitFor("the desk's details") { main.shown() is DeskDetailsFragment }
        return rows(main.findViewById(R.id.recyclerViewDeskDetails))
    }


    /**
     * Searches the desks of every floor plan on the server for the id; first throws
     * NoSuchElementException if none matches.
     */
    private fun serverDesk(id: Int) = DeskServer.state.floorPlans.flatMap { it.desks }.first { it.id == id }
}
