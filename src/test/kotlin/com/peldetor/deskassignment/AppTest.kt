package com.peldetor.deskassignment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.peldetor.deskassignment.features.dashboard.DashboardFragment
import com.peldetor.deskassignment.managers.UserManager
import com.peldetor.deskassignment.models.DashboardActions
import com.peldetor.deskassignment.server.DeskServer
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Runs the app under Robolectric against the server replacement (stubs/server), fresh for each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        private val root: String by lazy { DeskServer.start() }
        const val DOMAIN = "PELDETOR"
        const val PASSWORD = "desk123"
    }

    @Before
    fun startServer() {
        System.setProperty("deskapp.server", root)
        DeskServer.reset()
        DeskServer.tokenLifetimeSeconds = 3600
        // The app's managers and flags are process-wide and outlive one test's activities.
        DashboardFragment.selectedAction = DashboardActions.None
        UserManager.credentials = null
        UserManager.currentUser = null
        LoginActivity.isForeground = false
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main looper run the app's callbacks until [done] holds. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            idle()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    fun launchLogin(): ActivityController<LoginActivity> = Robolectric.buildActivity(
        LoginActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(
            org.robolectric.RuntimeEnvironment.getApplication(), LoginActivity::class.java
        )
    ).setup()

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun Activity.type(id: Int, value: String) = findViewById<EditText>(id).setText(value)

    fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    fun Activity.visible(id: Int): Boolean = findViewById<View>(id)?.visibility == View.VISIBLE

    /** The fragment shown by the activity's navigation host. */
    fun FragmentActivity.shown(): Fragment? = supportFragmentManager.fragments
        .filterIsInstance<NavHostFragment>().firstOrNull()?.childFragmentManager?.primaryNavigationFragment

    /** Fills and sends the login form, then follows the app into the activity it starts. */
    fun signIn(username: String, password: String = PASSWORD): ActivityController<MainActivity> {
        val login = launchLogin().get()
        waitFor("login form") { login.findViewById<View>(R.id.login) != null }
        login.type(R.id.domain, DOMAIN)
        login.type(R.id.username, username)
        login.type(R.id.password, password)
        login.click(R.id.login)
        return followToMain(login)
    }

    fun followToMain(from: Activity): ActivityController<MainActivity> {
        var started: Intent? = null
        waitFor("MainActivity to start") {
            started = shadowOf(from).nextStartedActivity ?: started
            started?.component?.className == MainActivity::class.java.name
        }
        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup()
        waitFor("the dashboard") { main.get().findViewById<View>(R.id.recyclerViewDashboard) != null }
        return main
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
}
