/*
 * Books desks through the time wizard and the floor plan against DeskServer. Each test seeds
 * DeskServer.state with bookings or settings before signing in, drives the screens through
 * AppTest's helpers, and then checks the toast shown and the bookings the server stored.
 */
package com.peldetor.deskassignment

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.NumberPicker
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.peldetor.deskassignment.features.floorplan.DeskDetailsFragment
import com.peldetor.deskassignment.server.DeskServer
import com.peldetor.deskassignment.server.DeskState.Booking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class BookDeskTest : AppTest() {

    /**
     * Set once per test instance. Day rows count from it, with index 0 being today and index 1
     * tomorrow.
     */
    private val today = LocalDate.now()

    /** Opens the time wizard from the dashboard, opens the hour pickers, [pickHours] and waits for the days. */
    private fun openWizard(username: String, pickHours: MainActivity.() -> Unit = {}): Pair<MainActivity, RecyclerView> {
        val main = signIn(username).get()
        tapCard(main, R.string.book_a_desk)
        waitFor("the time wizard") { main.shownId() == R.id.bookDeskFragment }
        main.click(R.id.startHourButton)
        main.pickHours()
        val days = main.findViewById<RecyclerView>(R.id.timeWizardRecyclerView)
        // The wizard lists 14 days, counted from today.
        waitFor("the days") { days.visibility == View.VISIBLE && days.adapter?.itemCount == 14 }
        return main to days
    }

    /** Taps the day at [index] and answers whether it is checked afterwards. */
    private fun tapDay(days: RecyclerView, index: Int): Boolean {
        // The row is laid out again after the tap, so the checkbox that is read reflects the
        // rebound state.
        rows(days)[index].performClick()
        idle()
        return rows(days)[index].findViewById<CheckBox>(R.id.dayCheckbox).isChecked
    }

    /** Turns a picker to [value], as a user's swipe does. */
    private fun MainActivity.turn(picker: Int, value: Int) = findViewById<NumberPicker>(picker).let {
        // Setting value in code doesn't call the change listener, so the listener is called by
        // hand with the old and new values.
        val old = it.value
        it.value = value
        shadowOf(it).onValueChangeListener.onValueChange(it, old, value)
    }

    private fun openFloorPlanForTomorrow(username: String, pickHours: MainActivity.() -> Unit = {}): MainActivity {
        val (main, days) = openWizard(username, pickHours)
        assertEquals(today.plusDays(1).format(DateTimeFormatter.ofPattern("EEE, d MMM")), rows(days)[1].field(R.id.dayTextView))
        assertTrue(tapDay(days, 1))
        main.click(R.id.nextButton)
        waitFor("the floor plan") { main.shownId() == R.id.floorplanFragment }
        return main
    }

    /**
     * Desks are labelled TextViews placed directly in floorPlan, and a name that isn't found
     * throws NoSuchElementException.
     */
    private fun MainActivity.desk(name: String): View =
        findViewById<ViewGroup>(R.id.floorPlan).children.first { (it as? TextView)?.text == name }

    @Test
    fun bookingAnAvailableDeskStoresItForThePickedHoursAndDaysAndReturnsToTheDashboard() {
        // 8:00 on the start picker; the duration picker lists MaxHoursPerBooking (12) down to 1 hour, so 5 is 8 hours.
        val main = openFloorPlanForTomorrow("laura.lead") { turn(R.id.startHourPicker, 8); turn(R.id.endHourPicker, 5) }
        main.desk("A1").performClick()
        pickAction(main.getString(R.string.book))
        // The toast check tells a successful booking apart from a plain return to the dashboard.
        waitFor("the dashboard") { main.shownId() == R.id.navigation_dashboard && lastToast() == main.getString(R.string.booking_success) }
        // single also checks that Laura holds exactly one booking. A start of 8:00 plus 8 hours
        // ends at 16:00.
        val booking = DeskServer.state.bookings.single { it.employeeId == 1 }
        assertEquals(listOf(1, today.plusDays(1), "08:00", "16:00"), listOf(booking.deskId, booking.start, booking.startHour, booking.endHour))
    }

    @Test
    fun aDeskTakenMeanwhileShowsTheServersRefusalAndFeelingLuckyBooksAFreeDesk() {
        val main = openFloorPlanForTomorrow("laura.lead")
        val tomorrow = today.plusDays(1)
        // Added after the floor plan has loaded, so A1 still looks free and only the server
        // refuses it.
        DeskServer.state.bookings.add(Booking(100, deskId = 1, employeeId = 2, start = tomorrow, end = tomorrow))
        main.desk("A1").performClick()
        pickAction(main.getString(R.string.book))
        waitFor("the refusal") { lastToast() == "Desk A1 is already booked on $tomorrow" }
        assertEquals(R.id.floorplanFragment, main.shownId())

        main.click(R.id.feelingLuckyButton)
        waitFor("the dashboard") { main.shownId() == R.id.navigation_dashboard && lastToast() == main.getString(R.string.feeling_lucky_alert_message) }
        val booking = DeskServer.state.bookings.single { it.employeeId == 1 }
        // Desk 1 stays with employee 2, so Laura's only booking is on desk 2 for the same day.
        assertEquals(listOf(2, tomorrow), listOf(booking.deskId, booking.start))
    }

    @Test
    fun aDesksDetailsForOneDayFrom9ListThatDaysBookingsOnly() {
        val dayAfter = today.plusDays(2)
        // A5 is booked for another day by employee 2, and the one-day details must leave that
        // booking out.
        DeskServer.state.bookings.add(Booking(100, deskId = 5, employeeId = 2, start = dayAfter, end = dayAfter))
        // The pickers start at 9:00 for one hour; tomorrow Eve has A5.
        val main = openFloorPlanForTomorrow("laura.lead")
        main.desk("A5").performClick()
        pickAction(main.getString(R.string.see_details))
        waitFor("the desk's details") { main.shown() is DeskDetailsFragment }
        // Lets the details request end before the list is read.
        endCalls()
        assertEquals(listOf("Eve Employee"), rows(main.findViewById(R.id.recyclerViewDeskDetails)).map { it.field(R.id.deskDetailsUserNameTV) })
    }

    @Test
    fun aPlainUserCantPickADayOverThePerDayOrPerWeekLimitEvenAtTheCap() {
        // Caps the picked days at 2, and the last toast carries this number.
        DeskServer.state.settings["MaxRezervationDaysCount"] = "2"
        // Laura's bookings: today, and two that fill the week of the day ten days ahead.
        val full = today.plusDays(10)
        (listOf(today) + (0L..6).map { full.with(DayOfWeek.MONDAY).plusDays(it) }.filter { it != full }.take(2))
            .forEachIndexed { i, day -> DeskServer.state.bookings.add(Booking(100 + i, deskId = 4, employeeId = 1, start = day, end = day)) }
        // The seeded bookings are all Laura's (employee 1) on desk 4: one today, and one on each
        // of the first two other days of the Monday-based week that holds day ten. For example,
        // when day ten is a Wednesday, they fall on Monday and Tuesday.
        val (main, days) = openWizard("laura.lead")
        assertFalse(tapDay(days, 0))
        assertEquals(main.getString(R.string.settings_exceeded_max_bookings_per_day), lastToast())
        // With no day picked, Next stays unclickable.
        assertFalse(main.findViewById<View>(R.id.nextButton).isClickable)
        assertFalse(tapDay(days, 10))
        assertEquals(main.getString(R.string.settings_exceeded_max_days_per_week), lastToast())

        assertTrue(tapDay(days, 1))
        assertTrue(tapDay(days, 2))
        // With days 1 and 2 picked the cap is reached, and its message is shown for day 0 even
        // though that day's per-day limit also applies.
        assertFalse(tapDay(days, 0))
        assertEquals(main.getString(R.string.settings_max_consecutive_days_exceeded, 2), lastToast())
    }

    @Test
    fun anAdminIsExemptFromTheDayLimitsButNotFromTheMaxDaysCap() {
        DeskServer.state.settings["MaxRezervationDaysCount"] = "2"
        // The admin (employee 4) already holds desk 4 today.
        DeskServer.state.bookings.add(Booking(100, deskId = 4, employeeId = 4, start = today, end = today))
        val (main, days) = openWizard("adam.admin")
        assertTrue(tapDay(days, 0))
        assertTrue(tapDay(days, 1))
        // Neither pick was refused, so no toast has been shown.
        assertNull(lastToast())
        assertFalse(tapDay(days, 2))
        assertEquals(main.getString(R.string.settings_max_consecutive_days_exceeded, 2), lastToast())

        // The server lets the admin book today beside the booking already held.
        main.click(R.id.nextButton)
        waitFor("the floor plan") { main.shownId() == R.id.floorplanFragment }
        main.desk("A1").performClick()
        pickAction(main.getString(R.string.book))
        waitFor("the dashboard") { main.shownId() == R.id.navigation_dashboard && lastToast() == main.getString(R.string.booking_success) }
        val booked = DeskServer.state.bookings.filter { it.employeeId == 4 }.map { it.deskId to it.start }
        // filter keeps the server's order: the seeded booking first, then one booking on A1 for
        // each picked day.
        assertEquals(listOf(4 to today, 1 to today, 1 to today.plusDays(1)), booked)
    }

    @Test
    fun aFloorWithBookingsBlockedShowsTheBlockedMessageAndStaysOnTheDashboard() {
        // For ben.blocked, tapping the card shows the blocked message and the wizard never opens.
        val main = signIn("ben.blocked").get()
        tapCard(main, R.string.book_a_desk)
        waitFor("the blocked message") { lastToast() == main.getString(R.string.settings_blocked_message) }
        assertEquals(R.id.navigation_dashboard, main.shownId())
        // Waits for the dashboard's calls to end and its progress bar to hide before the test
        // ends.
        settle(main)
    }
}
