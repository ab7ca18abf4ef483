/*
 * Checks that a language chosen on the login spinner, and later from the main menu, is stored
 * locally, sent to the server for the signed-in employee, and applied after the app restarts.
 * restartedLogin takes the restart intent from the activity that changed the language and builds a
 * fresh LoginActivity from it. Each later step therefore reads the UI in the new language.
 */
package com.peldetor.deskassignment

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.Spinner
import com.peldetor.deskassignment.managers.UserManager
import com.peldetor.deskassignment.server.DeskServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LanguageTest : AppTest() {

    private fun restartedLogin(from: android.app.Activity): LoginActivity {
        var restart: Intent? = null
        // nextStartedActivity hands out each started intent only once, so it is stored in restart
        // when the wait first sees it.
        waitFor("the restart") { restart = shadowOf(from).nextStartedActivity; restart != null }
        assertEquals(LoginActivity::class.java.name, restart!!.component!!.className)
        val newTask = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // NEW_TASK and CLEAR_TASK must both be set, so that the restart replaces the whole task;
        // other flags may be present as well.
        assertEquals(newTask, restart!!.flags and newTask)
        return Robolectric.buildActivity(LoginActivity::class.java, restart).setup().get()
    }

    @Test
    fun languageIsSavedSentAndShownAfterTheRestart() {
        val login = launchLogin().get()
        waitFor("login form") { login.findViewById<View>(R.id.login) != null }
        val spinner = login.findViewById<Spinner>(R.id.sp_language)
        // A touch-down is sent before the selection is set. Index 1 is the Spanish entry, as the
        // checks below show.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        spinner.setSelection(1)
        idle()
        val spanish = restartedLogin(login)
        assertEquals("es", UserManager.getLanguage(spanish))
        waitFor("login form") { spanish.findViewById<View>(R.id.login) != null }
        assertEquals("Iniciar sesión", spanish.text(R.id.login))

        spanish.fillLogin("eve.employee")
        spanish.click(R.id.login)
        val main = followToMain(spanish).get()
        val eve = DeskServer.state.employees.first { it.username == "eve.employee" }
        // After sign-in, the server's employee record holds the language chosen before sign-in.
        assertEquals("es", eve.language)
        assertEquals("Bienvenido Eve Employee!", main.text(R.id.titleText))

        shadowOf(main).clickMenuItem(R.id.languageMenuItem)
        idle()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.setLanguagePortugueseButton).performClick()
        val portuguese = restartedLogin(main)
        // eve is the same server record as before, so it shows the change sent from the menu.
        assertEquals("pt", eve.language)
        assertEquals("pt", UserManager.getLanguage(portuguese))
        assertEquals("Bem-vindo Eve Employee!", followToMain(portuguese).get().text(R.id.titleText))
    }
}
