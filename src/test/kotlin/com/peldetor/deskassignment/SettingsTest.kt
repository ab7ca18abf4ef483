/*
 * Checks the admin settings form. It is filled from DeskServer's settings, saved fields go back to
 * the server map, and a save the server refuses leaves the map as it was. Fields match keys by
 * position, from MaxAdvanceBookingDays down to MaxHoursPerBooking.
 */
package com.peldetor.deskassignment

import com.peldetor.deskassignment.features.settings.MySettingsFragment
import com.peldetor.deskassignment.server.DeskServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class SettingsTest : AppTest() {

    private fun openSettings(): MainActivity {
        val main = signIn("adam.admin").get()
        tapCard(main, R.string.settings)
        waitFor("the settings") { main.shown() is MySettingsFragment }
        return main
    }

    @Test
    fun settingsAreFilledFromTheServerAndSaved() {
        val main = openSettings()
        assertEquals(
            listOf("14", "5", "3", "7", "2", "30", "12"),
            listOf(R.id.et_max_days_advance, R.id.et_max_consecutive_days, R.id.et_max_non_honored, R.id.et_days_without_reservations,
                R.id.et_hour_confirmed_reservation, R.id.et_hours_extra_reservation, R.id.et_max_booking_hours).map { main.text(it) }
        )
        // The save has one changed value, one cleared field and one that is not a number. The
        // assertion below shows the blank and non-numeric fields both saved as 0, while untouched
        // fields keep their values.
        main.type(R.id.et_max_days_advance, "21")
        main.type(R.id.et_max_non_honored, "")
        main.type(R.id.et_max_booking_hours, "eight")
        main.click(R.id.btn_save)
        waitFor("the saved settings") { lastToast() == main.getString(R.string.settings_success_updated) }
        assertFalse(main.visible(R.id.settingsProgressBar))
        assertEquals(
            mapOf("MaxAdvanceBookingDays" to "21", "MaxRezervationDaysCount" to "5", "MaxNrOfMissedBookings" to "0", "BanBookingDays" to "7",
                "HoursToConfirmBooking" to "2", "ExtraDurationAfterBookingIsExpired" to "30", "MaxHoursPerBooking" to "0"),
            DeskServer.state.settings
        )
    }

    @Test
    fun aRefusedSaveShowsTheServersMessageAndKeepsTheSettings() {
        val main = openSettings()
        // Another admin takes the Admin role away while the form is open.
        DeskServer.state.employees.single { it.username == "adam.admin" }.roles.remove(4)
        main.type(R.id.et_max_days_advance, "21")
        main.click(R.id.btn_save)
        // The refusal shows the server's own message and hides the progress bar, and
        // MaxAdvanceBookingDays stays at 14.
        waitFor("the refusal") { lastToast() == "Only an admin can change the settings" }
        assertFalse(main.visible(R.id.settingsProgressBar))
        assertEquals("14", DeskServer.state.settings["MaxAdvanceBookingDays"])
    }
}
