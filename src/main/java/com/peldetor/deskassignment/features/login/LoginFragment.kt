/*
 * Runs a login screen: the domain, username and password fields feed UserManager.login, and a
 * chain of callbacks set on shared manager objects carries the result through login, employee
 * lookup, language change, settings and location lookup. That chain ends either by starting
 * MainActivity or by navigating to a country-selection screen. The handlers are assigned in
 * onViewCreated, so each new view replaces the ones set before. Biometric login is offered only
 * when the device can authenticate and all three saved credential fields are non-empty; on success
 * it refills the fields and runs the same login path. Picking a language in the spinner stores its
 * code and restarts LoginActivity in a fresh task.
 */
package com.peldetor.deskassignment.features.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.biometric.BiometricManager
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.peldetor.deskassignment.LoginActivity
import com.peldetor.deskassignment.MainActivity
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.helpers.BiometricsUtils
import com.peldetor.deskassignment.managers.EmployeeManager
import com.peldetor.deskassignment.managers.ErrorManager
import com.peldetor.deskassignment.managers.LocationManager
import com.peldetor.deskassignment.managers.SettingsManager
import com.peldetor.deskassignment.managers.UserManager
import com.peldetor.deskassignment.models.LoginCredentials
import com.peldetor.deskassignment.network.ApiClient

class LoginFragment : Fragment() {
    /**
     * Set by the spinner's touch listener so onItemSelected can tell a user's pick from the
     * programmatic setSelection in initSpinnerLanguage, which also fires onItemSelected.
     */
    private var isUserAction = false
    private lateinit var apiClient: ApiClient
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val domainEditText = view.findViewById<EditText>(R.id.domain)
        val usernameEditText = view.findViewById<EditText>(R.id.username)
        val passwordEditText = view.findViewById<EditText>(R.id.password)
        val loginButton = view.findViewById<Button>(R.id.login)

        apiClient = ApiClient()

        // Uses requireView, so it must run here, after the layout has been inflated.
        initSpinnerLanguage()

        loginButton.setOnClickListener {
            doLogin()
        }

        requireView().findViewById<ImageView>(R.id.iv_about).setOnClickListener{
            (activity as AppCompatActivity).supportActionBar?.setShowHideAnimationEnabled(false)
            val action = LoginFragmentDirections.actionLoginFragmentToAboutFragment()
            findNavController().navigate(action)
        }

        checkBiometrics()
        // doLogin reads only from the text fields, so saved credentials are copied into them
        // first; if none are stored, whatever is already typed is submitted.
        BiometricsUtils.setOnAuthenticationSucceeded {
            UserManager.getLoginCredentials(requireContext())?.let { creds ->
                domainEditText.setText(creds.domain)
                usernameEditText.setText(creds.username)
                passwordEditText.setText(creds.password)
            }
            doLogin()
        }

        // The inline login error label is shown only when the message equals the login-error
        // string; the progress bar is hidden for every error.
        ErrorManager.onErrorResponse = { errorResponse ->
            if (errorResponse == resources.getString(R.string.error_login)) {
                requireView().findViewById<AppCompatTextView>(R.id.loginErrorTV).visibility = View.VISIBLE
            }
            requireView().findViewById<View>(R.id.loginProgressBar).visibility = View.GONE
            Toast.makeText(context, errorResponse, Toast.LENGTH_SHORT).show()

        }
        // Credentials are saved only when all three fields are non-empty; the employee fetched
        // with the returned id then triggers onEmployeeResponse.
        UserManager.onLoginResponse = { employeeId ->
            //Save the credentials
            if (domainEditText.text.toString().isNotEmpty() &&
                usernameEditText.text.toString().isNotEmpty() &&
                passwordEditText.text.toString().isNotEmpty()
            ) {
                val credentials = LoginCredentials(domainEditText.text.toString(), usernameEditText.text.toString(), passwordEditText.text.toString())
                UserManager.saveloginCredentials(credentials, requireContext())
            }
            EmployeeManager.getEmployee(employeeId, requireContext())
        }

        // Settings are fetched only after the language change reports back, keeping the chain
        // strictly sequential.
        UserManager.onChangeLanguageResponse = {
            SettingsManager.getSettings(requireContext())
        }

        // Requires a stored language code, because the non-null assertion throws when getLanguage
        // returns null.
        EmployeeManager.onEmployeeResponse = {
            val language = UserManager.getLanguage(requireContext())!!
            UserManager.changeLanguage(requireContext(), language)
        }

        // When a current user exists and its locationId is -1, the location list is fetched and
        // leads to country selection; otherwise, including when there is no current user, location
        // info is fetched and MainActivity is started.
        SettingsManager.onGettingSettingsResponse = { settings ->
            UserManager.currentSettings = settings
            if (UserManager.currentUser != null && UserManager.currentUser?.locationId == -1) {
                LocationManager.getLocations(requireContext())
            } else {
                LocationManager.getLocationInfo(requireContext())
            }
        }

        // Request code 1 is not checked in onActivityResult; only RESULT_OK matters there.
        LocationManager.onLocationInfoResponse = { locationInfo ->
            UserManager.currentLocationModel = locationInfo
            val intent =
                Intent(activity, MainActivity::class.java)
            startActivityForResult(intent, 1)
        }

        // The list is passed to the country-selection destination as an array argument.
        LocationManager.onLocationsResponse = { countries ->
            val action =
                LoginFragmentDirections.actionLoginFragmentToSelectCountryFragment(countries.toTypedArray())
            findNavController().navigate(action)
        }
    }
    /**
     * Relies on arr_languages and arr_languages_codes being parallel, so one index names the same
     * language in both. If the stored code matches the entry at index 2, the spinner starts at 2;
     * if nothing matches or no code is stored, it stays at 0.
     */
    private fun initSpinnerLanguage() {
        val languagesSpinner = resources.getStringArray(R.array.arr_languages).toList()
        val spAdapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, languagesSpinner)
        requireView().findViewById<AppCompatSpinner>(R.id.sp_language).adapter = spAdapter
        val currentLanguage = UserManager.getLanguage(requireContext())
        var currentLanguageIndex = 0
        val languagesCodesList = resources.getStringArray(R.array.arr_languages_codes).toList()
        for (index in languagesCodesList.indices) {
            if (languagesCodesList[index] == currentLanguage) {
                currentLanguageIndex = index
                break
            }
        }
        requireView().findViewById<AppCompatSpinner>(R.id.sp_language).setSelection(currentLanguageIndex)

        // Returning false leaves the touch unconsumed, so the spinner still opens its dropdown.
        requireView().findViewById<AppCompatSpinner>(R.id.sp_language).setOnTouchListener { _, _ ->
            isUserAction = true
            false
        }
        requireView().findViewById<AppCompatSpinner>(R.id.sp_language).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    Log.d(
                        "LoginFragment",
                        "onItemSelected, isUserAction: $isUserAction"+", position: $position")
                    if(isUserAction){
                        val selectedLanguage = languagesCodesList[position]
                        Log.d("LoginFragment", "selectedLanguage: $selectedLanguage, currentLanguage: ${UserManager.getLanguage(requireContext())}")
                        // Compares against the code read once during init, not the value read
                        // again for the log above.
                        if (languagesCodesList[position] != currentLanguage) {
                            UserManager.setLanguage(languagesCodesList[position], requireContext())
                            val intent =
                                    Intent(activity, LoginActivity::class.java)
                            // Clearing the task makes the screens come back up under the newly
                            // stored language.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(intent)
                        }
                        // Reset so that later programmatic selections are not treated as user
                        // picks.
                        isUserAction = false
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

    }

    override fun onResume() {
        super.onResume()
        // Runs again on every resume, because saved credentials or the device's biometric
        // availability may have changed while the screen was hidden.
        checkBiometrics()
    }

    /**
     * Submits only when no field is blank. A missing Firebase token is sent as an empty string, so
     * the login request is never skipped for that reason. With any blank field, only the error
     * label is shown.
     */
    private fun doLogin(){
        val domain = requireView().findViewById<EditText>(R.id.domain).text.toString()
        val username = requireView().findViewById<EditText>(R.id.username).text.toString()
        val password = requireView().findViewById<EditText>(R.id.password).text.toString()
        if (domain.isNotBlank() && username.isNotBlank() && password.isNotBlank()){
            requireView().findViewById<View>(R.id.loginProgressBar).visibility = View.VISIBLE
            UserManager.getFirebaseToken(requireContext())?.let { firebaseToken ->
                UserManager.login(
                    domain = domain,
                    username = username,
                    password = password,
                    firebaseToken = firebaseToken,
                    context = requireContext()
                )
            } ?: run {
                UserManager.login(
                    domain = domain,
                    username = username,
                    password = password,
                    firebaseToken = "",
                    context = requireContext()
                )
            }
        }else {
            requireView().findViewById<AppCompatTextView>(R.id.loginErrorTV).visibility = View.VISIBLE
        }
    }

    /**
     * The no-argument canAuthenticate result decides the case: only BIOMETRIC_SUCCESS shows the
     * biometric option and wires its click to open the prompt.
     */
    private fun checkBiometrics(){
        when (BiometricManager.from(requireContext()).canAuthenticate()){
            BiometricManager.BIOMETRIC_SUCCESS -> {
                showBiometricUI(true)
                requireView().findViewById<TextView>(R.id.biometric_login).setOnClickListener {
                    BiometricsUtils.instanceOfBiometricPrompt(requireContext(), requireActivity()).authenticate(BiometricsUtils.getPromptInfo(requireContext()))
                }
            }
            else -> {
                showBiometricUI(false)
            }
        }
    }

    /**
     * With biometrics available, the option is visible only when stored credentials exist and
     * domain, password and username are all non-empty; every other case hides it.
     */
    private fun showBiometricUI(biometricSuccess: Boolean){
        if (biometricSuccess){
            UserManager.getLoginCredentials(requireContext())?.let { credentials ->
                if (credentials.domain.isNotEmpty() && credentials.password.isNotEmpty() && credentials.username.isNotEmpty()){
                    requireView().findViewById<TextView>(R.id.biometric_login).visibility = View.VISIBLE
                } else requireView().findViewById<TextView>(R.id.biometric_login).visibility = View.GONE
            } ?: run {
                requireView().findViewById<TextView>(R.id.biometric_login).visibility = View.GONE
            }
        }else {
            requireView().findViewById<TextView>(R.id.biometric_login).visibility = View.GONE
        }
    }

    /**
     * Clears all three fields and both status views, then puts focus back on the domain field so
     * the screen is ready for a fresh login.
     */
    private fun clearViews(){
        requireView().findViewById<View>(R.id.loginProgressBar).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.loginErrorTV).visibility = View.GONE
        requireView().findViewById<EditText>(R.id.domain).setText("")
        requireView().findViewById<EditText>(R.id.username).setText("")
        requireView().findViewById<EditText>(R.id.password).setText("")
        requireView().findViewById<EditText>(R.id.domain).requestFocus()
    }

    private fun showLoginFailed(errorString: Int) {
        // Returns without a toast when the fragment has no context.
        val appContext = context?.applicationContext ?: return
        Toast.makeText(appContext, errorString, Toast.LENGTH_LONG).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The form is cleared only when MainActivity finishes with RESULT_OK; any other result
        // keeps the entered values.
        if (resultCode == Activity.RESULT_OK) {
            clearViews()
        }
    }
}
