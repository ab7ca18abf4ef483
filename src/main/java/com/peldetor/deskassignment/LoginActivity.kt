/*
 * Entry activity that shows a splash layout and, on each resume, either restores saved credentials
 * and chains the employee, location and settings requests before opening MainActivity, or shows
 * the login navigation. Each step's handler is assigned to a static hook on a manager object, so
 * one response starts the next request. When ErrorManager reports an error response, the login
 * screen is shown. At creation it also fetches a Firebase instance token and hands it to
 * UserManager. The shared isForeground flag keeps fragment transactions from being committed while
 * the activity is paused.
 */
package com.peldetor.deskassignment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.peldetor.deskassignment.features.login.LoginFragment
import com.peldetor.deskassignment.managers.EmployeeManager
import com.peldetor.deskassignment.managers.ErrorManager
import com.peldetor.deskassignment.managers.LocationManager
import com.peldetor.deskassignment.managers.SettingsManager
import com.peldetor.deskassignment.managers.UserManager
import com.peldetor.deskassignment.models.Credentials
import com.peldetor.deskassignment.network.ApiClient

class LoginActivity : BaseActivity() {

    private var apiClient: ApiClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        apiClient = ApiClient()
        var container: FrameLayout = FrameLayout(this)
        container.id = R.id.login
        setContentView(R.layout.splash_screen)
        setupPushNotifications()
    }

    override fun onResume() {
        super.onResume()
        isForeground = true

        var credentials: String? = UserManager.getSharedPrefs(this).getString(UserManager.CREDENTIALS, null)
        // Takes the first child fragment of the nav host in the splash container; the result is
        // null when that container holds no fragment yet.
        var fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.splashScreen)
            ?.run { childFragmentManager.fragments.get(0) }

        // The restore-or-login flow runs only on a first resume or while the login screen is
        // showing, so returning to this activity elsewhere does not restart it.
        if(fragment == null || fragment is LoginFragment) {
            if (credentials != null) {
                UserManager.credentials = Gson().fromJson(credentials, Credentials::class.java)
                // A missing userId leads back to login rather than an employee request.
                val userId: Int? = UserManager.credentials?.userId?.toInt()
                if (userId != null)
                    EmployeeManager.getEmployee(userId, this)
                else
                    addLoginFragment()

                ErrorManager.onErrorResponse = {
                    Log.d("LoginActivity", "onErrorResponse Activity")
                    addLoginFragment()
                }

                // Chain order: an employee response requests location info, location info requests
                // settings, and settings opens MainActivity. Every handler is replaced on each
                // resume that reaches this branch.
                EmployeeManager.onEmployeeResponse = {
                    LocationManager.getLocationInfo(this)
                }

                LocationManager.onLocationInfoResponse = {
                    UserManager.currentLocationModel = it
                    SettingsManager.getSettings(this)
                }

                SettingsManager.onGettingSettingsResponse = {
                    UserManager.currentSettings = it
                    val intent = Intent(baseContext, MainActivity::class.java)
                    if(getIntent().hasExtra("notificationTypeId") && getIntent().hasExtra("bookingId")) {
                        intent.putExtra("notificationTypeId", getIntent().getStringExtra("notificationTypeId"))
                        intent.putExtra("bookingId", getIntent().getStringExtra("bookingId"))
                    }
                    startActivity(intent)
                }
            } else
                addLoginFragment()
        }
    }

    private fun addLoginFragment() {
        // The transaction is skipped while paused, because committing after the activity's state
        // is saved throws. Login then stays hidden until a later resume calls this again.
        if(isForeground) {
            val loginNavHost = NavHostFragment.create(R.navigation.login_navigation)
            supportFragmentManager
                .beginTransaction()
                .add(R.id.splashScreen, loginNavHost)
                .setPrimaryNavigationFragment(loginNavHost)
                .commit()
        }
    }

    fun setupPushNotifications() {
        FirebaseInstanceId.getInstance().instanceId
        .addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w(TAG, "getInstanceId failed", task.exception)
                return@addOnCompleteListener
            }

            val firebaseToken = task.result?.token
            // The token may be null and is passed on unchanged.
            UserManager.saveFirebaseToken(firebaseToken, this)

            Log.d(TAG, "firebase_token " + firebaseToken)
        }
    }

    override fun onPause() {
        isForeground = false
        super.onPause()
    }

    companion object {
        /**
         * Shared by all instances; it is set true in onResume and false in onPause.
         */
        var isForeground = false
        private val TAG = LoginActivity::class.simpleName
    }
}
