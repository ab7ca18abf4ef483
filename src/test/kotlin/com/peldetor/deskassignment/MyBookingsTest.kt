/*
 * Exercises the employee's bookings: the list of upcoming booked desks, release, occupy with its
 * time window and scanner, view on map, the dashboard's release card, the paged booking history,
 * and BookingManager.handleError. Most tests seed or edit bookings for employee 6 in
 * DeskServer.state and then drive the screens. The last two call BookingManager directly and
 * capture results by replacing its response callbacks instead of reading a screen.
 */
package com.peldetor.deskassignment

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.peldetor.deskassignment.features.scanQR.TextInputDialog
import com.peldetor.deskassignment.managers.BookingManager
import com.peldetor.deskassignment.managers.ErrorManager
import com.peldetor.deskassignment.network.requests.GetMyBookedDesksHistoryRequest
import com.peldetor.deskassignment.network.responses.MyBookedDesksHistoryResponse
import com.peldetor.deskassignment.server.DeskServer
import com.peldetor.deskassignment.server.DeskState.Booking
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import retrofit2.Response
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

class MyBookingsTest : AppTest() {

    private fun openMyBookings(): Pair<MainActivity, RecyclerView> {
        val main = signIn("eve.employee").get()
        tapCard(main, R.string.my_booked_desks)
        waitFor("my bookings") { main.shownId() == R.id.myBookingsFragment }
        return main to main.findViewById(R.id.myBookingsRecyclerView)!!
    }

    private fun desks(list: RecyclerView) = rows(list).map { it.field(R.id.myBookingsDeskTV) }

    @Test
    fun myBookedDesksListsTheNext30DaysAndReleasingOneReloadsTheList() {
        val later = LocalDate.now().plusDays(31)
        // A booking 31 days ahead falls outside the 30-day window, so the list still shows only A3
        // and A5.
        DeskServer.state.bookings.add(Booking(100, deskId = 1, employeeId = 6, start = later, end = later))
        val (main, list) = openMyBookings()
        assertEquals(listOf("A3", "A5"), desks(list))

        // Row 1 is A5.
        rows(list)[1].performClick()
        pickAction(main.getString(R.string.release))
        confirm()
        waitFor("the reloaded list") { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("A3"), desks(list))
        assertEquals(main.getString(R.string.my_bookings_deletion_success), lastToast())
        // Booking 3, the one on A5, stays on the server marked canceled.
        assertTrue(DeskServer.state.bookings.single { it.id == 3 }.canceled)
    }

    @Test
    fun occupyShowsTheServersMessageOutsideTheConfirmWindowAndOpensTheScannerInsideIt() {
        val (main, list) = openMyBookings()
        rows(list)[1].performClick()
        pickAction(main.getString(R.string.occupy))
        // A5's booking is outside the window for occupying, so the server's refusal text appears
        // as a toast and the list stays shown.
        waitFor("the refusal") { lastToast()?.startsWith("You can occupy desk A5 from") == true }
        assertEquals(R.id.myBookingsFragment, main.shownId())

        rows(list)[0].performClick()
        pickAction(main.getString(R.string.occupy))
        waitFor("the scanner") { main.shownId() == R.id.myScanQrCodeFragment }
        // The scanner's title names the desk being occupied.
        assertEquals(main.getString(R.string.occupy_desk_title, "A3"), main.supportActionBar!!.title)

        shadowOf(main).clickMenuItem(R.id.keyboardMenuItem)
        val input = latestDialog() as TextInputDialog
        // This code is typed by hand for a different desk, and the server's refusal appears as the
        // alert's message.
        input.findViewById<EditText>(R.id.et_input).setText("A4-6604")
        input.findViewById<View>(R.id.btn_confirm).performClick()
        waitFor("the server's message") { (latestDialog() as? AlertDialog)?.message() == "This code doesn't belong to desk A3" }
    }

    @Test
    fun anOccupyReplyThatComesAfterLeavingMyBookingsIsDropped() {
        val (main, list) = openMyBookings()
        rows(list)[0].performClick()
        // The trailing block leaves the screen right after the action is picked, before the calls
        // end.
        pickAction(main.getString(R.string.occupy)) { main.onBackPressed(); main.navigateNow() }
        endCalls()
        assertEquals(R.id.navigation_dashboard, main.shownId())
    }

    @Test
    fun viewOnMapMarksMyDeskOnItsFloorAndOffersTheLegend() {
        val (main, list) = openMyBookings()
        rows(list)[1].performClick()
        pickAction(main.getString(R.string.view_on_map))
        waitFor("the floor plan") { main.shownId() == R.id.floorplanFragment }
        assertEquals("Lisbon, 1st Floor", main.text(R.id.floorplanTitle))
        // Finds a desk view by its label text among the plan's children, not by its id.
        val colour = { name: String -> (main.findViewById<ViewGroup>(R.id.floorPlan).children.first { (it as? TextView)?.text == name }.background as ColorDrawable).color }
        // The user's own desk is marked in redError, while another free desk stays green.
        assertEquals(main.getColor(R.color.redError), colour("A5"))
        assertEquals(main.getColor(R.color.available_desk_green), colour("A4"))

        shadowOf(main).clickMenuItem(R.id.legendMenuItem)
        assertTrue(latestDialog()!!.isShowing)
        // When the plan is opened from view on map, the legend includes the my-desk entry.
        assertEquals(View.VISIBLE, latestDialog()!!.findViewById<View>(R.id.layout_my_desk_legend).visibility)
    }

    @Test
    fun releaseDeskAsksForTodaysEarliestBookingAndReleasesIt() {
        // The server lists this one first, but it starts later in the day than A3's.
        val today = LocalDate.now()
        // The new booking is inserted at index 0 and runs from 10:00 to 12:00, whereas A3's
        // booking covers the whole day.
        DeskServer.state.bookings.add(0, Booking(100, deskId = 4, employeeId = 6, start = today, end = today, startHour = "10:00", endHour = "12:00"))
        val main = signIn("eve.employee").get()
        tapCard(main, R.string.release_desk)
        waitFor("the release alert") { latestDialog()?.isShowing == true }
        val alert = latestDialog() as AlertDialog
        // The expected text uses English abbreviations: the weekday, a two-digit day, the month,
        // then the four-digit year.
        val day = today.format(DateTimeFormatter.ofPattern("EEE dd MMM yyyy", Locale.ENGLISH))
        assertEquals("Release desk A3 booked on $day, 00:00 - 23:59?", alert.message())
        confirm()
        waitFor("the release") { lastToast() == main.getString(R.string.my_bookings_deletion_success) }
        // Only booking 2, on A3, is canceled, and the later booking 100 stays active.
        assertEquals(listOf(true, false), listOf(2, 100).map { id -> DeskServer.state.bookings.single { it.id == id }.canceled })
    }

    @Test
    fun bookingHistoryPagesPastBookingsBySkipLimitAndSort() {
        val main = signIn("eve.employee").get()
        var page: MyBookedDesksHistoryResponse? = null
        // Replaces the callback on BookingManager to capture the page; the assignment stays in
        // place after this test.
        BookingManager.onMyBookedDesksHistoryResponse = { page = it }
        // Skip 1, limit 2, ascending: of the four past bookings this returns the second and third,
        // A2 then A4, with totalCount still 4.
        BookingManager.getMyBookedDeskHistory(main, GetMyBookedDesksHistoryRequest(1, 2, "asc"))
        waitFor("the history page") { page != null }
        assertEquals(listOf("A2", "A4"), page!!.items.map { it.deskName })
        assertEquals(4, page!!.totalCount)
    }

    @Test
    fun handleErrorShowsA4xxMessageElseTheCallersTextOrTheNetworkError() {
        val shown = mutableListOf<String>()
        // Captures error messages in shown instead of displaying them.
        ErrorManager.onErrorResponse = { shown.add(it) }
        // Builds an error Response with the given status and JSON media type, and passes it to
        // handleError with the fallback text.
        val reply = { code: Int, body: String ->
            BookingManager.handleError(Response.error<Any>(code, ResponseBody.create(MediaType.get("application/json"), body)), "fallback")
        }
        reply(400, """{"StatusCode":400,"Message":"Desk A1 is taken"}""")
        reply(404, """{"StatusCode":404}""")
        reply(500, """{"StatusCode":500,"Message":"Server down"}""")
        reply(400, "<html>Bad gateway</html>")
        val network = DeskApp.getAppContext().getString(R.string.network_error)
        // Traced: the 400 with a Message shows that message; the 404 without one shows the
        // fallback; the 500 shows the network error despite its Message; the 400 with an HTML body
        // also gives the network error.
        assertEquals(listOf("Desk A1 is taken", "fallback", network, network), shown)
    }
}
