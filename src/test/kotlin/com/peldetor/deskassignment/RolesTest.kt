/*
 * Checks the admin's user roles screen. The employee list pages by ten, and RolesChangeDialog sets
 * the Admin and Facility Admin roles of one employee. In the cases shown, role 1 stays on every
 * employee, 3 comes with Facility Admin, 4 comes with Admin, and other roles such as laura's 2 are
 * kept. Each change is checked in the row's label and in DeskServer.state.
 */
package com.peldetor.deskassignment

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peldetor.deskassignment.features.roles.MyRolesFragment
import com.peldetor.deskassignment.features.roles.RolesChangeDialog
import com.peldetor.deskassignment.server.DeskServer
import com.peldetor.deskassignment.server.DeskState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class RolesTest : AppTest() {

    /**
     * Returns the live roles list, so tests can also change it on the server.
     */
    private fun roles(username: String) = DeskServer.state.employees.single { it.username == username }.roles

    private fun MainActivity.list() = findViewById<RecyclerView>(R.id.rv_user_roles)

    private fun MainActivity.roleShown(i: Int) = list().row(i).field(R.id.tv_role)

    private fun openRoles(): MainActivity {
        val main = signIn("adam.admin").get()
        tapCard(main, R.string.user_roles)
        waitFor("the employees") { main.shown() is MyRolesFragment }
        return main
    }

    /** Taps row [i], sets the two boxes of RolesChangeDialog and saves. */
    private fun MainActivity.changeRoles(i: Int, admin: Boolean, facilityAdmin: Boolean): RolesChangeDialog {
        list().row(i).performClick()
        // The row tap shows RolesChangeDialog. Its boxes are set directly rather than tapped, so
        // only their final states matter.
        val dialog = ShadowDialog.getLatestDialog() as RolesChangeDialog
        dialog.mCbAdmin.isChecked = admin
        dialog.mCbFacilityAdmin.isChecked = facilityAdmin
        dialog.findViewById<TextView>(R.id.btn_save).performClick()
        return dialog
    }

    @Test
    fun employeesArePagedAndTheirRolesSaved() {
        // The cast lets employees be added on the server. Four extras, ids 21 to 24, bring the
        // list to 12 and so onto a second page.
        val employees = DeskServer.state.employees as MutableList<DeskState.Employee>
        (1..4).forEach { employees.add(DeskState.Employee(id = 20 + it, name = "Extra, Person $it", username = "extra$it", locationId = 101)) }
        val main = openRoles()
        assertEquals(10, main.list().adapter!!.itemCount)
        main.list().row(9)
        waitFor("the second page") { main.list().adapter!!.itemCount == 12 }
        // Row 11, the last one on the second page, is the last extra added.
        assertEquals("extra4", main.list().row(11).findViewById<TextView>(R.id.tv_user_name).text)

        assertEquals("Employee", main.roleShown(5))
        // Row 5 is Eve. Checking only Facility Admin adds role 3 and gives her location 101 to
        // manage.
        val dialog = main.changeRoles(5, admin = false, facilityAdmin = true)
        assertEquals("Roles of Employee, Eve", dialog.mMessage.text)
        waitFor("the saved roles") { main.roleShown(5) == "Facility Admin" }
        assertEquals(listOf(1, 3), roles("eve.employee"))
        assertEquals(listOf(101), DeskServer.state.employees.single { it.id == 6 }.facilityLocationIds)
    }

    @Test
    fun otherRolesAreKeptAdminRolesRemovedAndARefusalChangesNothing() {
        val main = openRoles()
        assertEquals("Team Lead", main.roleShown(0))
        // laura keeps role 2 and gains role 4, and the label joins both names with a hyphen.
        main.changeRoles(0, admin = true, facilityAdmin = false)
        waitFor("laura's roles") { main.roleShown(0) == "Team Lead-Admin" }
        assertEquals(listOf(1, 2, 4), roles("laura.lead"))

        assertEquals("Facility Admin", main.roleShown(4))
        // Unchecking both boxes takes Fiona back to role 1 alone.
        main.changeRoles(4, admin = false, facilityAdmin = false)
        waitFor("fiona's roles") { main.roleShown(4) == "Employee" }
        assertEquals(listOf(1), roles("fiona.facility"))

        // Another admin takes the Admin role away while the list is open.
        roles("adam.admin").remove(4)
        // With adam no longer an admin, the save is refused. The list shows retry and the
        // error_employees toast, and Eve's roles stay unchanged on the server and on screen.
        main.changeRoles(5, admin = true, facilityAdmin = false)
        waitFor("the refusal") { main.visible(R.id.btn_retry) }
        assertEquals(main.getString(R.string.error_employees), lastToast())
        assertEquals(listOf(1), roles("eve.employee"))
        assertEquals("Employee", main.roleShown(5))
        assertFalse(main.visible(R.id.roles_progress_loading))
        assertTrue(main.shown() is MyRolesFragment)
    }
}
