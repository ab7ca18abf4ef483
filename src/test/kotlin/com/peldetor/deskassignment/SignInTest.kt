/*
 * Covers LoginActivity: password sign-in to the dashboard, a wrong password, a blank field, a
 * newcomer choosing a first location, biometric sign-in with saved credentials, and the About
 * screen. Results are checked on screen, in UserManager's saved state, and in DeskServer.state,
 * whose refresh tokens map to employee ids.
 */
package com.peldetor.deskassignment

import android.hardware.biometrics.BiometricManager
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.peldetor.deskassignment.features.about.AboutFragment
import com.peldetor.deskassignment.features.dashboard.location.SelectCityFragment
import com.peldetor.deskassignment.features.dashboard.location.SelectCountryFragment
import com.peldetor.deskassignment.features.dashboard.location.SelectFloorFragment
import com.peldetor.deskassignment.features.login.LoginFragment
import com.peldetor.deskassignment.managers.UserManager
import com.peldetor.deskassignment.models.LoginCredentials
import com.peldetor.deskassignment.server.DeskServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

class SignInTest : AppTest() {

    private fun employee(username: String) = DeskServer.state.employees.first { it.username == username }

    /**
     * Returns only once the login button exists, so callers get the form itself.
     */
    private fun loginForm(): LoginActivity {
        val login = launchLogin().get()
        waitFor("login form") { login.findViewById<View>(R.id.login) != null }
        return login
    }

    private fun RecyclerView.clickRow(position: Int) {
        // The list is measured and laid out at a fixed 1080 by 1920 so its view holders exist.
        // findViewHolderForAdapterPosition returns null for a position with no bound view, and the
        // !! would then fail.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    @Test
    fun signInOpensTheDashboard() {
        val main = signIn("eve.employee").get()
        waitFor("welcome line") { main.text(R.id.titleText).contains("Eve") }
        assertEquals("Welcome Eve Employee!", main.text(R.id.titleText))
        assertTrue(UserManager.checkToken(main))
        // The refresh token saved on the device must map to eve's id on the server, and the
        // server's settings must be loaded into UserManager.
        assertEquals(employee("eve.employee").id, DeskServer.state.refreshTokens[UserManager.credentials!!.refreshToken])
        assertEquals("14", UserManager.currentSettings!!.maxAdvanceBookingDays)
        val cityCard = main.findViewById<View>(R.id.cityCard)
        // The location card is waited for on its own and must read Lisbon, 1st Floor.
        waitFor("the location card") { cityCard.field(R.id.mainTextView) == "Lisbon" }
        assertEquals("1st Floor", cityCard.field(R.id.bottomTextView))
    }

    @Test
    fun wrongPasswordShowsTheErrorAndSavesNothing() {
        val login = loginForm()
        login.fillLogin("eve.employee", "wrong")
        login.click(R.id.login)
        waitFor("the error label") { login.visible(R.id.loginErrorTV) }
        // A refused login shows the error label and toast, and saves no token, no login
        // credentials and no server refresh token.
        assertEquals(login.getString(R.string.error_login), lastToast())
        assertFalse(UserManager.checkToken(login))
        assertNull(UserManager.getLoginCredentials(login))
        assertTrue(DeskServer.state.refreshTokens.isEmpty())
    }

    @Test
    fun blankFieldShowsTheErrorAndSendsNothing() {
        val login = loginForm()
        // A field of only spaces counts as blank. The error shows at once and no progress bar
        // starts.
        login.fillLogin("  ")
        login.findViewById<View>(R.id.login).performClick()
        assertTrue(login.visible(R.id.loginErrorTV))
        assertFalse(login.visible(R.id.loginProgressBar))
        // Half a second followed by idle gives any login that was sent time to come back before
        // the check.
        Thread.sleep(500)
        idle()
        // A login sent would come back refused, with the error_login toast.
        assertNull(lastToast())
        assertTrue(DeskServer.state.refreshTokens.isEmpty())
    }

    @Test
    fun firstLocationIsChosenFromCountryCityAndFloor() {
        val login = loginForm()
        // nora.newcomer has no location yet, so sign-in first shows the country list inside
        // LoginActivity.
        login.fillLogin("nora.newcomer")
        login.click(R.id.login)
        waitFor("the country list") { login.shown() is SelectCountryFragment }
        // Country row 1 and then city row 0 lead to Madrid, and floor row 0 gives her location 201
        // on the server.
        login.findViewById<RecyclerView>(R.id.recyclerViewLocation).clickRow(1)
        waitFor("the city list") { login.shown() is SelectCityFragment }
        login.findViewById<RecyclerView>(R.id.recyclerViewLocation).clickRow(0)
        waitFor("the floor list") { login.shown() is SelectFloorFragment }
        assertEquals("Madrid", login.text(R.id.locationName))
        login.findViewById<RecyclerView>(R.id.recyclerViewFloor).clickRow(0)
        val main = followToMain(login).get()
        assertEquals(201, employee("nora.newcomer").locationId)
        waitFor("the location card") {
            main.card(R.id.cityCard, R.id.mainTextView) == "Madrid"
        }
    }

    @Test
    fun fingerprintFillsTheFormAndSignsIn() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // Saved credentials plus a device able to authenticate make the fingerprint button
        // visible. A successful prompt fills the form with the saved username and signs in.
        UserManager.saveloginCredentials(LoginCredentials(DOMAIN, "eve.employee", PASSWORD), app)
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        val login = loginForm()
        assertTrue(login.visible(R.id.biometric_login))
        login.click(R.id.biometric_login)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        assertEquals("eve.employee", login.text(R.id.username))
        val main = followToMain(login).get()
        assertEquals("Welcome Eve Employee!", main.text(R.id.titleText))
    }

    @Test
    fun aboutShowsTheVersionAndGoesBack() {
        val login = loginForm()
        login.click(R.id.iv_about)
        waitFor("the about screen") { login.shown() is AboutFragment }
        assertEquals("Version 1.0", login.text(R.id.tv_version))
        // The toolbar's up button has no id, so it is found as the first ImageButton child. Going
        // back shows the login form and the action bar again.
        val toolbar = login.findViewById<Toolbar>(R.id.toolbar_about)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        waitFor("the login form again") { login.shown() is LoginFragment }
        assertTrue(login.supportActionBar!!.isShowing)
    }
}
