/*
 * Checks the Occupy desk flow for Eve, whose booking 2 is confirmed when the app is given the
 * right desk code. Codes reach the app either through the scanner's decode callback, read by
 * reflection from MyScanQrCodeFragment, or through TextInputDialog opened from the keyboard menu
 * item. The tests cover a good scan, an empty and a wrong typed code, a reply that comes after the
 * user has left the scanner, a blocked camera prompt, and a type 7 notification that opens the
 * scanner from LoginActivity.
 */
package com.peldetor.deskassignment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.budiyev.android.codescanner.CodeScanner
import com.google.zxing.Result
import com.peldetor.deskassignment.features.scanQR.MyScanQrCodeFragment
import com.peldetor.deskassignment.features.scanQR.TextInputDialog
import com.peldetor.deskassignment.server.DeskServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class OccupyDeskTest : AppTest() {

    /**
     * Reads booking 2's confirmed flag as the server holds it. single fails if id 2 is missing or
     * repeated.
     */
    private fun confirmed() = DeskServer.state.bookings.single { it.id == 2 }.confirmed

    private fun openScanner(): MainActivity {
        // Camera permission is granted before sign-in so the scanner opens without a prompt. The
        // blocked-prompt test signs in without this helper.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val main = signIn("eve.employee").get()
        tapCard(main, R.string.occupy_desk)
        waitFor("the scanner") { main.shownId() == R.id.myScanQrCodeFragment }
        return main
    }

    /** Hands [code] to the scanner's decode callback, as the camera does when it reads a QR code. */
    private fun MainActivity.scan(code: String) {
        // codeScanner is a private field, so it is read by reflection from the shown fragment; the
        // read throws if that fragment is not a MyScanQrCodeFragment. The Result carries only the
        // text, with raw bytes, points and format left null.
        val field = MyScanQrCodeFragment::class.java.getDeclaredField("codeScanner").apply { isAccessible = true }
        (field.get(shown()) as CodeScanner).decodeCallback.onDecoded(Result(code, null, null, null))
        idle()
    }

    /**
     * Matches only an AlertDialog whose message equals the given text. Any other kind of dialog
     * reads as no match.
     */
    private fun waitForAlert(message: String) = waitFor("the alert '$message'") { (latestDialog() as? AlertDialog)?.message() == message }

    @Test
    fun aScannedDeskCodeConfirmsTodaysBookingAndGoesBack() {
        val main = openScanner()
        // The title names A3, the desk of today's booking, so the scanned code must be one for A3.
        assertEquals(main.getString(R.string.occupy_desk_title, "A3"), main.supportActionBar!!.title)
        main.scan("A3-1958")
        waitForAlert(main.getString(R.string.success_confirming_booking))
        assertTrue(confirmed())
        // Dismissing the success alert takes the app back to the dashboard.
        confirm()
        waitFor("the dashboard") { main.shownId() == R.id.navigation_dashboard }
    }

    @Test
    fun anEmptyTypedCodeSendsNothingAndAWrongOneShowsTheServersMessage() {
        val main = openScanner()
        shadowOf(main).clickMenuItem(R.id.keyboardMenuItem)
        val input = latestDialog() as TextInputDialog
        var cancels = 0
        // Wraps the existing cancel handler so each call is counted and still runs the original.
        // One tap must give exactly one call.
        input.onCancelClicked = input.onCancelClicked.let { cancel -> { cancels++; cancel?.invoke() } }
        input.findViewById<View>(R.id.btn_cancel).performClick()
        assertEquals(1, cancels)
        // The test keeps using input, so reopening from the menu must show that same dialog
        // object.
        shadowOf(main).clickMenuItem(R.id.keyboardMenuItem)
        // Confirming an empty field gives the enter_code toast and keeps the dialog open. No
        // request starts, so the progress bar stays hidden.
        input.findViewById<View>(R.id.btn_confirm).performClick()
        idle()
        assertEquals(main.getString(R.string.enter_code), lastToast())
        assertTrue(input.isShowing)
        assertFalse(main.visible(R.id.qr_code_progress_bar))

        input.findViewById<EditText>(R.id.et_input).setText("A1-4821")
        input.findViewById<View>(R.id.btn_confirm).performClick()
        // A code for another desk is refused. The alert carries the server's message and the
        // booking stays unconfirmed.
        waitForAlert("This code doesn't belong to desk A3")
        assertFalse(confirmed())
    }

    @Test
    fun aConfirmationThatComesAfterTheScannerIsLeftIsDropped() {
        val main = openScanner()
        shadowOf(main).clickMenuItem(R.id.keyboardMenuItem)
        val input = latestDialog() as TextInputDialog
        input.findViewById<EditText>(R.id.et_input).setText("A3-1958")
        input.findViewById<View>(R.id.btn_confirm).performClick()
        // Leaving right after confirming: the server still confirms booking 2, but once the
        // pending calls end the app is on the dashboard.
        main.onBackPressed()
        main.navigateNow()
        endCalls()
        assertEquals(R.id.navigation_dashboard, main.shownId())
        assertTrue(confirmed())
    }

    @Test
    fun aCameraPromptTheUserHasBlockedIsAskedOnceNotOnEveryResume() {
        val main = signIn("eve.employee")
        tapCard(main.get(), R.string.occupy_desk)
        waitFor("the scanner") { main.get().shownId() == R.id.myScanQrCodeFragment }
        val asked = shadowOf(main.get()).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // A blocked prompt is denied at once, and the app resumes.
        main.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        main.pause().resume()
        idle()
        // assertSame shows that resuming made no new permission request.
        assertSame(asked, shadowOf(main.get()).lastRequestedPermission)
    }

    @Test
    fun aType7NotificationOpensTheScannerForItsBooking() {
        signIn("eve.employee")
        endCalls() // the first dashboard's replies would reach the second one's callbacks
        // LoginActivity is started as a notification would start it, with the type and booking id
        // as string extras. The MainActivity Intent it starts is captured from its shadow.
        val login = Robolectric.buildActivity(LoginActivity::class.java,
            Intent().putExtra("notificationTypeId", "7").putExtra("bookingId", "2")).setup().get()
        var started: Intent? = null
        // nextStartedActivity is removed from the queue when read, so the last non-null value is
        // kept across polls.
        waitFor("MainActivity to start") { started = shadowOf(login).nextStartedActivity ?: started; started != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        waitFor("the scanner") { main.shownId() == R.id.myScanQrCodeFragment }
        // When opened from a notification, the title is the generic scan title rather than one
        // naming the desk.
        assertEquals(main.getString(R.string.scan_QR_title), main.supportActionBar!!.title)
        main.scan("A3-1958")
        waitForAlert(main.getString(R.string.success_confirming_booking))
        assertTrue(confirmed())
    }
}
