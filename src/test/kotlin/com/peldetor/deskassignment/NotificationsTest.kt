/*
 * Covers Eve's notification list: paging by ten, pull to refresh, opening a row into its details
 * and marking all as read. It also covers how penalty and already read notifications are shown,
 * and how a failed page and a refused open are handled. Each test starts from openEveNotifications
 * and checks the screen against DeskServer.state, where Eve is employee 6. Bold message text in a
 * row marks an unread notification, and reaching the last row of a page makes the next page load.
 */
package com.peldetor.deskassignment

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.peldetor.deskassignment.features.notifications.NotificationsDetailsFragment
import com.peldetor.deskassignment.features.notifications.NotificationsFragment
import com.peldetor.deskassignment.features.notifications.NotificationsRecyclerAdapter
import com.peldetor.deskassignment.server.DeskServer
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NotificationsTest : AppTest() {

    /**
     * single fails if the id matches no notification of employee 6, or more than one.
     */
    private fun eveNotification(id: Int) = DeskServer.state.notifications.single { it.notificationId == id && it.employeeId == 6 }

    private fun MainActivity.list() = findViewById<RecyclerView>(R.id.notificationsRecyclerView)

    /**
     * True when the row's message typeface is bold. A null typeface counts as not bold.
     */
    private fun RecyclerView.bold(i: Int) = row(i).findViewById<TextView>(R.id.tv_notif_message).typeface?.style == Typeface.BOLD

    /** Eve's notifications, newest first: ids 12 down to 3 on page 0, ids 2 and 1 on page 1. */
    private fun openEveNotifications(): MainActivity {
        val main = signIn("eve.employee").get()
        settle(main)
        shadowOf(main).clickMenuItem(R.id.notificationsMenuItem)
        // The wait needs rows as well as the fragment, so every test starts with the first page in
        // place.
        waitFor("the notifications") { main.shown() is NotificationsFragment && main.list().adapter!!.itemCount > 0 }
        return main
    }

    private fun MainActivity.openRow(i: Int) {
        list().row(i).performClick()
        waitFor("the details") { shown() is NotificationsDetailsFragment }
    }

    /**
     * Formats today plus offset days as a two-digit day, an English short month and a four-digit
     * year. This matches the detail screen's dates whatever the device locale.
     */
    private fun day(offset: Long) = LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH))

    @Test
    fun notificationsPageRefreshOpenAndMarkAllRead() {
        val main = openEveNotifications()
        val list = main.list()
        // Ten rows is one page. Touching row 9, the last, loads page 1 and adds ids 2 and 1, for
        // 12 rows.
        assertEquals(10, list.adapter!!.itemCount)
        list.row(9)
        waitFor("the second page") { list.adapter!!.itemCount == 12 }

        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.notificationsSwipeRefresh)
        pullToRefresh(main, R.id.notificationsSwipeRefresh)
        // A refresh drops the second page: the list is back to the ten newest rows and the spinner
        // has stopped.
        waitFor("the refreshed first page") { list.adapter!!.itemCount == 10 && !swipe.isRefreshing }
        // A row tapped after the list is replaced and before it is laid out again has no position: the tap is dropped.
        (list.adapter as NotificationsRecyclerAdapter).let { it.setNotificationsList(it.listOfItems) }
        list.getChildAt(0).performClick()
        idle()
        assertTrue(main.shown() is NotificationsFragment)

        // Row 0 is id 12, which is unread and so bold. Opening it marks it read on the server.
        assertTrue(list.bold(0))
        main.openRow(0)
        assertTrue(eveNotification(12).isRead)
        assertEquals("Please confirm your booking of desk A3.", main.text(R.id.tv_notification_message))
        assertEquals("A3", main.text(R.id.tv_desk_value))
        assertEquals("00:00 - 23:59", main.text(R.id.tv_interval_value))
        assertEquals(day(0), main.text(R.id.tv_starting_date_value))

        main.onBackPressed()
        waitFor("the list again") { main.shown() is NotificationsFragment }
        // After going back, row 0 is no longer bold, while row 1 (id 11) is still unread.
        assertFalse(main.list().bold(0))
        assertTrue(main.list().bold(1))
        // Read all asks for confirmation first. Once the progress bar is gone, every notification
        // of Eve is read and the list is reloaded to one page of ten.
        shadowOf(main).clickMenuItem(R.id.read_all_item)
        confirm()
        waitFor("the reloaded list") { main.findViewById<View>(R.id.notificationsProgressBar).visibility == View.GONE }
        assertTrue(DeskServer.state.notifications.filter { it.employeeId == 6 }.all { it.isRead })
        assertEquals(10, main.list().adapter!!.itemCount)
        assertFalse(main.list().bold(1))
    }

    @Test
    fun aPenaltyShowsItsDatesWithTimesAndAReadOneOpensAsItIs() {
        val main = openEveNotifications()
        main.openRow(4) // id 8, type 10: "You missed 3 bookings..."
        assertTrue(eveNotification(8).isRead)
        // A penalty has no desk or interval. The desk value is only made invisible, keeping its
        // space, while the interval is removed. The date rows take the penalty labels and show
        // times, from yesterday at 09:30 to six days ahead at 09:30.
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.tv_desk_value).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_interval_value).visibility)
        assertEquals(main.getString(R.string.penalty_notif_st_lb), main.text(R.id.tv_starting_date_label))
        assertEquals(day(-1) + " 09:30", main.text(R.id.tv_starting_date_value))
        assertEquals(main.getString(R.string.penalty_notif_end_lb), main.text(R.id.tv_ending_date_label))
        assertEquals(day(6) + " 09:30", main.text(R.id.tv_ending_date_value))

        main.onBackPressed()
        waitFor("the list again") { main.shown() is NotificationsFragment }
        main.list().row(9) // the end of the list loads the next page first
        waitFor("the second page") { main.list().adapter!!.itemCount == 12 }
        main.openRow(9) // id 3, already read: "You booked desk A2." nine days ago
        // A notification that was already read opens unchanged, with its desk, its interval and an
        // ending date nine days back.
        assertEquals("A2", main.text(R.id.tv_desk_value))
        assertEquals("10:00 - 18:00", main.text(R.id.tv_interval_value))
        assertEquals(day(-9), main.text(R.id.tv_ending_date_value))
    }

    @Test
    fun aFailedPageOffersRetryAndARefusedMarkShowsTheServersMessage() {
        val main = openEveNotifications()
        // The port is the digits after the last colon of the deskapp.server property, once any
        // trailing slash is dropped. This lets the server be restarted where the app expects it.
        val port = System.getProperty("deskapp.server").trimEnd('/').substringAfterLast(':').toInt()
        // With the server stopped, loading page 1 fails, so the retry button and the
        // notifications_err toast must appear.
        DeskServer.stop()
        try {
            main.list().row(9)
            waitFor("the retry button") { main.visible(R.id.btn_notif_retry) }
            assertEquals(main.getString(R.string.notifications_err), lastToast())
        } finally {
            DeskServer.start(port)
        }
        main.click(R.id.btn_notif_retry)
        waitFor("the second page") { main.list().adapter!!.itemCount == 12 }
        assertFalse(main.visible(R.id.btn_notif_retry))

        // Id 11 is removed on the server only, so row 1 still shows it. Opening it is then refused
        // with the server's message, and the app stays on the list with its progress bar hidden.
        DeskServer.state.notifications.removeIf { it.notificationId == 11 }
        main.list().row(1).performClick()
        waitFor("the refusal") { lastToast() == "Notification not found" }
        idle()
        assertTrue(main.shown() is NotificationsFragment)
        assertFalse(main.visible(R.id.notificationsProgressBar))
    }
}
