/*
 * Main screen hosting the navigation graph, whose top-level destination is the dashboard, with an
 * options menu for logout and notifications. Push-notification extras passed from the login flow
 * are copied into static fields that the companion exposes for reading and replacing. A view
 * model's count drives a badge on the notifications menu item; the badge is hidden at zero and
 * capped above 99. Pressing back at the start destination, like the logout item, asks for
 * confirmation before UserManager.logout runs.
 */
package com.peldetor.deskassignment

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import com.jakewharton.threetenabp.AndroidThreeTen
import com.peldetor.deskassignment.features.dashboard.DashboardFragment
import com.peldetor.deskassignment.features.notifications.NotificationsViewModel
import com.peldetor.deskassignment.managers.NotificationsManager
import com.peldetor.deskassignment.managers.UserManager
import com.peldetor.deskassignment.models.DashboardActions

class MainActivity : BaseActivity() {

    private lateinit var notifViewModel: NotificationsViewModel
    var notifBadge: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navController = findNavController(R.id.nav_host_fragment)

        val appBarConfiguration = AppBarConfiguration.Builder(setOf(R.id.navigation_dashboard))
            .setDrawerLayout(null)
            .setFallbackOnNavigateUpListener {
                false
            }
            .build()

        setupActionBarWithNavController(navController, appBarConfiguration)

        // Marks the result as OK in case this activity was started for a result.
        setResult(Activity.RESULT_OK)

        // Loads the ThreeTen backport's time-zone data before any date code uses it.
        AndroidThreeTen.init(this)

        // The fields are set only when both extras are present; otherwise their earlier values
        // remain.
        if(getIntent().hasExtra("notificationTypeId") && getIntent().hasExtra("bookingId")) {
            notificationTypeId = getIntent().getStringExtra("notificationTypeId")
            bookingId = getIntent().getStringExtra("bookingId")
        }

        notifViewModel = ViewModelProviders.of(this).get(NotificationsViewModel::class.java)
        // The badge updates on every emission; one that comes before the menu exists is applied
        // when the menu is created.
        notifViewModel.notifBadgeValue.observe(this, Observer {
            setupBadge(it)
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.bottom_nav_menu, menu)

        val itemNotifications = menu?.findItem(R.id.notificationsMenuItem)
        // The badge is the count text view inside the notifications item's custom action view.
        notifBadge = itemNotifications?.actionView?.findViewById(R.id.tv_notif_count) as TextView
        notifViewModel.notifBadgeValue.value?.let { setupBadge(it) }
        // A custom action view does not pass clicks to the menu, so this listener routes them to
        // onOptionsItemSelected by hand.
        itemNotifications!!.actionView.setOnClickListener {
            onOptionsItemSelected(itemNotifications)
        }

        return super.onCreateOptionsMenu(menu)
    }

    private fun setupBadge(badgeNumber: Int) {
        notifBadge?.let {
            // Example: 0 hides the badge, 42 shows "42", and 150 shows the max_notif_number string
            // instead.
            if (badgeNumber == 0) {
                if (notifBadge?.visibility != View.GONE) {
                    notifBadge?.visibility = View.GONE
                }
            } else {
                if (badgeNumber > 99)
                    it.text = resources?.getString(R.string.max_notif_number)
                else
                    it.text = badgeNumber.toString()

                if (notifBadge?.visibility != View.VISIBLE) {
                    notifBadge?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.logoutMenuItem -> {
                showLogoutAlert()
            }
            R.id.notificationsMenuItem -> {
                // Records the chosen action for the dashboard and shows its progress bar before
                // the notifications request starts.
                DashboardFragment.selectedAction = DashboardActions.Notifications

                findViewById<View>(R.id.dashboardProgressBar).visibility = View.VISIBLE
                NotificationsManager.getNotifications(this, 0)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        var navController: NavController = findNavController(R.id.nav_host_fragment)
        val current = navController.getCurrentDestination()
        val starting = navController.getGraph().startDestination

        // At the graph's start destination, back asks to log out instead of leaving the activity.
        if (current != null && starting == current.id)
            showLogoutAlert()
        else
            super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        findNavController(R.id.nav_host_fragment).navigateUp()
        return super.onSupportNavigateUp()
    }

    private fun showLogoutAlert() {
        var alertBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
        alertBuilder.setTitle(R.string.logoutTitle)
        alertBuilder.setMessage(R.string.logoutText)
        // Yes shows the progress bar and logs out; No only dismisses the dialog.
        alertBuilder.setPositiveButton(R.string.yes) { _: DialogInterface?, _: Int ->
            findViewById<View>(R.id.dashboardProgressBar).visibility = View.VISIBLE
            UserManager.logout(this)
        }
        alertBuilder.setNegativeButton(R.string.no) { _: DialogInterface?, _: Int -> }

        var alertDialog: AlertDialog = alertBuilder.create()
        alertDialog.show()
    }

    companion object {
        /**
         * The values are held statically, so they outlive this activity instance. They change only
         * in onCreate or through the setters.
         */
        private var notificationTypeId: String? = null
        fun getNotificationTypeId(): String? = notificationTypeId
        fun setNotificationTypeId(id: String?) {
            notificationTypeId = id
        }

        private var bookingId: String? = null
        fun getBookingId(): String? = bookingId
        fun setBookingId(id: String?) {
            bookingId = id
        }

        private val TAG = MainActivity::class.simpleName
    }
}
