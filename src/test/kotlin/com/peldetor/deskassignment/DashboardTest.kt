/*
 * Drives the signed-in main screen against the in-process DeskServer state. It covers the
 * location, desk-date and people cards, the order and enabled state of the action cards,
 * pull-to-refresh picking up data the test changes on the server, and the unread-notification
 * badge. Each test edits DeskServer.state directly and then refreshes or waits, so the expected
 * values follow from the seeded state. For example, the team-lead account starts on the 1st Floor
 * in Lisbon, and employee 6 starts with nine unread notifications.
 */
package com.peldetor.deskassignment

import android.view.View
import android.widget.TextView
import com.peldetor.deskassignment.server.DeskServer
import com.peldetor.deskassignment.server.DeskState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate

class DashboardTest : AppTest() {

    @Test
    fun dashboardShowsLocationDesksPeopleAndTheCardsOfTheUsersRoles() {
        val main = signIn("laura.lead").get()
        waitFor("location card") { main.card(R.id.cityCard, R.id.mainTextView) == "Lisbon" }
        assertEquals("Welcome Laura Lead!", main.text(R.id.titleText))
        assertEquals("1st Floor", main.card(R.id.cityCard, R.id.bottomTextView))
        val today = LocalDate.now()
        // The date line must be the day of the month with an ordinal suffix, then three capital
        // letters, then the year; on day 21 the text must start with '21' and one of st, nd, rd or
        // th.
        assertTrue(main.card(R.id.deskCard, R.id.bottomTextView).matches(Regex("${today.dayOfMonth}(st|nd|rd|th) [A-Z]{3} ${today.year}")))
        assertTrue(main.card(R.id.deskCard, R.id.mainTextView).matches(Regex("\\d+")))
        assertTrue(main.card(R.id.peopleCard, R.id.mainTextView).matches(Regex("\\d+")))
        // The expected titles are resolved through getString, so the comparison holds in whatever
        // locale the test runs.
        val titles = listOf(R.string.occupy_desk, R.string.see_floor_plan, R.string.book_a_desk, R.string.release_desk,
            R.string.my_booked_desks, R.string.user_guide, R.string.my_team).map { main.getString(it) }
        settle(main)
        val cards = rows(main.findViewById(R.id.recyclerViewDashboard))
        // The seven cards must appear in exactly this order.
        assertEquals(titles, cards.map { it.field(R.id.cardTitle) })
        // With no booking today there is nothing to occupy or release.
        assertEquals(listOf(false, true, true, false, true, true, true), cards.map { it.isEnabled })

        // Pull to refresh reloads the employee and the location card follows the server.
        DeskServer.state.employees.first { it.username == "laura.lead" }.locationId = 103
        // Location 103 is Porto, Ground Floor in the server data, and the card shows it only after
        // the refresh reloads the employee.
        pullToRefresh(main)
        waitFor("the new location") { main.card(R.id.cityCard, R.id.mainTextView) == "Porto" }
        assertEquals("Ground Floor", main.card(R.id.cityCard, R.id.bottomTextView))
    }

    /**
     * The user guide is opened while the dashboard's reloads are still pending, and once every
     * call has ended the user manual must still be the screen shown.
     */
    @Test
    fun theDashboardsAnswersThatComeAfterItIsLeftAreDropped() {
        val main = signIn("eve.employee")
        settle(main.get())
        val guide = rows(main.get().findViewById(R.id.recyclerViewDashboard)).first { it.field(R.id.cardTitle) == main.get().getString(R.string.user_guide) }
        // Back in the app, the dashboard reloads its location and today's bookings; the user guide opens before they come.
        main.pause().resume()
        guide.performClick()
        // The navigation completes before the calls end, so the replies reach a dashboard that has
        // already been left.
        main.get().navigateNow()
        endCalls()
        assertEquals(R.id.userManualFragment, main.get().shownId())
    }

    @Test
    fun badgeShowsTheServersUnreadCountHiddenAtZeroAndCappedOver99() {
        val main = signIn("eve.employee").get()
        val badge = { main.findViewById<TextView>(R.id.tv_notif_count) }
        waitFor("the badge") { badge()?.visibility == View.VISIBLE }
        assertEquals("9", badge().text.toString())

        // With every notification read the unread count is zero, and the badge is hidden instead
        // of showing 0.
        DeskServer.state.notifications.forEach { it.isRead = true }
        pullToRefresh(main)
        waitFor("the badge to hide") { badge().visibility == View.GONE }

        // This adds 100 unread notifications, with ids 1000 to 1099, for employee 6, pushing the
        // count past 99. The badge then shows the max_notif_number string in place of the number.
        repeat(100) { DeskServer.state.notifications.add(DeskState.Notification(1000 + it, employeeId = 6, type = 1, message = "n$it")) }
        pullToRefresh(main)
        waitFor("the capped badge") { badge().visibility == View.VISIBLE }
        assertEquals(main.getString(R.string.max_notif_number), badge().text.toString())
    }
}
