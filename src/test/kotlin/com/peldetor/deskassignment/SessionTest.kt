/*
 * Tests the saved session held by UserManager. A saved token lets LoginActivity go straight to the
 * dashboard, and logout clears it on the device and on the server. The push token is sent at
 * sign-in and dropped at logout, an expired access token is refreshed, and a refused refresh sends
 * the user back to the login form. DeskServer.tokenLifetimeSeconds sets how long new tokens last,
 * so a negative value yields a token that is already expired. The last test decodes the server's
 * token with JWTDecoder and checks how it fails on malformed input.
 */
package com.peldetor.deskassignment

import android.app.Activity
import android.util.Base64
import android.view.View
import com.google.firebase.iid.FirebaseInstanceId
import com.peldetor.deskassignment.helpers.JWTDecoder
import com.peldetor.deskassignment.managers.UserManager
import com.peldetor.deskassignment.models.Credentials
import com.peldetor.deskassignment.network.responses.JWT
import com.peldetor.deskassignment.server.DeskServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SessionTest : AppTest() {

    /**
     * A getter, so each read finds eve's current record in the server state.
     */
    private val eve get() = DeskServer.state.employees.first { it.username == "eve.employee" }

    /** Signs eve in through UserManager, which saves the server's token as the app does. */
    private fun savedSession(lifetimeSeconds: Long): Credentials {
        // A lifetime of -60 gives a token that expired a minute before it was issued. The lifetime
        // is set back to 3600 right after, so later sign-ins get normal tokens.
        DeskServer.tokenLifetimeSeconds = lifetimeSeconds
        // The login callback is cleared so no screen reacts to this login; only the credentials it
        // saves are used.
        UserManager.onLoginResponse = null
        UserManager.login(DOMAIN, "eve.employee", PASSWORD, "", RuntimeEnvironment.getApplication())
        waitFor("the token") { UserManager.credentials != null }
        DeskServer.tokenLifetimeSeconds = 3600
        return UserManager.credentials!!
    }

    private fun confirmLogout(main: MainActivity) {
        confirm()
        waitFor("MainActivity to close") { main.isFinishing }
    }

    @Test
    fun savedSessionOpensTheDashboardWithoutTheForm() {
        signIn("eve.employee")
        val login = launchLogin().get()
        val main = followToMain(login).get()
        // No login button means the form was never shown.
        assertNull(login.findViewById<View>(R.id.login))
        assertEquals("Welcome Eve Employee!", main.text(R.id.titleText))
    }

    @Test
    fun logoutFromTheMenuEndsTheSession() {
        val main = signIn("eve.employee").get()
        shadowOf(main).clickMenuItem(R.id.logoutMenuItem)
        confirmLogout(main)
        // Logout closes MainActivity with RESULT_OK and removes the saved token and credentials,
        // and the server is left holding no refresh tokens.
        assertEquals(Activity.RESULT_OK, shadowOf(main).resultCode)
        assertFalse(UserManager.checkToken(main))
        assertNull(UserManager.credentials)
        assertTrue(DeskServer.state.refreshTokens.isEmpty())
    }

    @Test
    fun pushTokenIsSentAtLoginAndDroppedAtLogout() {
        val main = signIn("eve.employee").get()
        // The Firebase instance token must be the one saved on the device and the only one the
        // server holds for eve.
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        assertEquals(token, UserManager.getFirebaseToken(main))
        assertEquals(setOf(token), eve.deviceTokens)
        main.onBackPressed()
        confirmLogout(main)
        assertTrue(eve.deviceTokens.isEmpty())
    }

    @Test
    fun expiredTokenIsRefreshedAndTheCallGoesOn() {
        val old = savedSession(-60)
        val main = followToMain(launchLogin().get()).get()
        assertEquals("Welcome Eve Employee!", main.text(R.id.titleText))
        val now = UserManager.credentials!!
        // Opening the app with the expired token gets a new access token. The old refresh token is
        // gone from the server and the new one maps to eve's id, so refresh tokens rotate.
        assertNotEquals(old.accessToken, now.accessToken)
        assertTrue(UserManager.checkToken(main))
        assertFalse(old.refreshToken in DeskServer.state.refreshTokens)
        assertEquals(eve.id, DeskServer.state.refreshTokens[now.refreshToken])
    }

    @Test
    fun refusedRefreshDeletesTheTokenAndOpensLogin() {
        savedSession(-60)
        // With the server's refresh tokens cleared, the refresh fails. The app then shows
        // session_expired, drops the credentials and starts LoginActivity again.
        DeskServer.state.refreshTokens.clear()
        val login = launchLogin().get()
        waitFor("the login form") { login.findViewById<View>(R.id.login) != null }
        assertEquals(login.getString(R.string.session_expired), lastToast())
        assertNull(UserManager.credentials)
        assertFalse(UserManager.checkToken(login))
        assertEquals(LoginActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun jwtDecoderReadsTheServerTokenAndRefusesGarbage() {
        val token = savedSession(3600).accessToken
        val jwt: JWT = JWTDecoder.decode(token, JWT::class.java)
        assertEquals(eve.id.toString(), jwt.nameid)
        assertEquals(listOf("Employee"), jwt.role)
        // A 3600-second token expires 3600 seconds after it is issued, so the remaining time is
        // 3600 minus the seconds the test has taken. The range allows up to 10 of those.
        assertTrue(jwt.expirationDate - System.currentTimeMillis() / 1000 in 3590..3600)

        // With no dots there is no second part to read, which gives the index error. "x" alone is
        // not Base64, and a valid Base64 payload that is not JSON fails at parsing.
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { JWTDecoder.decode<JWT>("no-dots", JWT::class.java) }
        val notBase64 = assertThrows(Exception::class.java) { JWTDecoder.decode<JWT>("a.x.b", JWT::class.java) }
        assertTrue(notBase64.message!!.contains("Base64"))
        val payload = Base64.encodeToString("not json".toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val notJson = assertThrows(Exception::class.java) { JWTDecoder.decode<JWT>("a.$payload.b", JWT::class.java) }
        assertTrue(notJson.message!!.contains("JSON"))
    }
}
