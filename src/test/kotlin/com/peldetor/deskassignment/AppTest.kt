package com.peldetor.deskassignment

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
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
import org.robolectric.shadows.ShadowDialog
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
        login.fillLogin(username, password)
        login.click(R.id.login)
        return followToMain(login)
    }

    fun Activity.fillLogin(username: String, password: String = PASSWORD) {
        type(R.id.domain, DOMAIN)
        type(R.id.username, username)
        type(R.id.password, password)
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

    /** Scrolls row [i] into view, lays the list out at its own size and gives the row's view. */
    fun RecyclerView.row(i: Int): View {
        scrollToPosition(i)
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(left, top, right, bottom)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Lets the app's calls still under way end in this test, so that no answer reaches the next one. */
    @org.junit.After
    fun endCalls() = waitFor("the app's calls to end") {
        UserManager.apiClient.okHttpClient.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle
    }
}

fun View.field(id: Int): String = findViewById<TextView>(id).text.toString()

fun MainActivity.card(card: Int, field: Int): String = findViewById<View>(card).field(field)

/** Carries out the change of screen just asked for at once, before any reply already on its way is handled. */
fun MainActivity.navigateNow() = supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.executePendingTransactions()

/** The destination id of the fragment on top of the navigation host. */
fun MainActivity.shownId(): Int? = androidx.navigation.Navigation.findNavController(this, R.id.nav_host_fragment).currentDestination?.id

/** Lays the list out tall enough to bind every row, and answers the rows' views. */
fun AppTest.rows(list: RecyclerView): List<View> {
    idle()
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 8000)
    return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
}

/** Taps a card once the dashboard has loaded: a tap while today's bookings load is lost or opens a screen twice. */
fun AppTest.tapCard(main: MainActivity, title: Int) {
    settle(main)
    val card = rows(main.findViewById(R.id.recyclerViewDashboard)).first { it.findViewById<TextView>(R.id.cardTitle).text == main.getString(title) }
    // A user can't tap a disabled card, though performClick would still reach its listener.
    org.junit.Assert.assertTrue("card enabled", card.isEnabled)
    card.performClick()
    idle()
}

/** Waits until the dashboard has loaded: the app's calls have ended and its progress bar is hidden. */
fun AppTest.settle(main: MainActivity) {
    endCalls()
    waitFor("the dashboard to load") { !main.visible(R.id.dashboardProgressBar) }
}

/**
 * Pulls the list to refresh, and lets the app handle the answers only once all have come: the dashboard asks for the
 * user's old location as well as, once the employee is reloaded, the new one, and the old answer must not come last.
 */
fun AppTest.pullToRefresh(main: MainActivity, layout: Int = R.id.dashboardSwipeRefresh) {
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (listener.get(main.findViewById(layout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    val end = System.currentTimeMillis() + 15000
    while (UserManager.apiClient.okHttpClient.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(10)
    idle()
}

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

/** Answers the latest alert with its positive button. */
fun AppTest.confirm() {
    idle()
    (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

/** Picks [action] in the latest list dialog (ActionPickerDialogFragment), and does [then] before the app's next turn. */
fun AppTest.pickAction(action: String, then: () -> Unit = {}) {
    waitFor("the action $action") { (latestDialog() as? AlertDialog)?.listView?.adapter?.let { a -> (0 until a.count).any { a.getItem(it) == action } } == true }
    val list = (latestDialog() as AlertDialog).listView
    list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it) == action }, 0)
    then()
    idle()
}

fun AlertDialog.message(): String = findViewById<TextView>(android.R.id.message)!!.text.toString()
