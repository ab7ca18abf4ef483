/*
 * Keeps the signed-in session and per-device settings: credentials, login credentials, the
 * Firebase token and the language live in one private SharedPreferences file, and the session is
 * also kept in memory in credentials. Each network method enqueues a call on the ApiClient's
 * service and reports back asynchronously. Success goes to the matching on...Response lambda, and
 * failure goes to ErrorManager.onErrorResponse or BookingManager.handleError with a localized
 * message. Callers must assign a callback before starting its call, because invoking a null lambda
 * with ?. does nothing and the result is lost. login clears the stored session first, then decodes
 * the returned access token into new Credentials.
 */
package com.peldetor.deskassignment.managers

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.helpers.JWTDecoder
import com.peldetor.deskassignment.models.Credentials
import com.peldetor.deskassignment.models.EmployeeStatus
import com.peldetor.deskassignment.models.LocationInfoModel
import com.peldetor.deskassignment.models.LoginCredentials
import com.peldetor.deskassignment.models.TeamMember
import com.peldetor.deskassignment.models.User
import com.peldetor.deskassignment.network.ApiClient
import com.peldetor.deskassignment.network.requests.ChangeTeamMemberStatusRequest
import com.peldetor.deskassignment.network.requests.LoginRequest
import com.peldetor.deskassignment.network.responses.EmployeeResponse
import com.peldetor.deskassignment.network.responses.JWT
import com.peldetor.deskassignment.network.responses.LoginResponse
import com.peldetor.deskassignment.network.responses.SettingsResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.SocketTimeoutException

/**
 * A singleton, so the callbacks and cached fields below are shared by every caller in the process,
 * and a later assignment replaces an earlier listener.
 */
object UserManager {

    /**
     * Keys inside the shared preferences file; changing one orphans values already stored under
     * the old key.
     */
    const val CREDENTIALS = "credentials"
    const val FIREBASE_TOKEN = "firebase_token"
    const val LOGIN_CREDENTIALS = "login_credentials"
    const val LANGUAGE = "language"

    /**
     * Read at each call, so replacing it changes which client all later requests use.
     */
    var apiClient: ApiClient = ApiClient()
    /**
     * Set by saveCredentials and checkToken and cleared by deleteToken; checkToken loads it before
     * testing expiry, so it can hold an expired session.
     */
    var credentials: Credentials? = null


    /**
     * Receives the user id parsed from the token's nameid claim.
     */
    var onLoginResponse: ((Int) -> (Unit))? = null
    var onGetMyTeamResponse: ((List<TeamMember>) -> (Unit))? = null
    var onLogoutResponse: (() -> (Unit))? = null
    var onChangeMyTeamMemberStatusResponse: (() -> (Unit))? = null
    var onChangeLanguageResponse: ((String) -> (Unit))? = null


    /**
     * Every accessor reopens the same named file, so all of them see one shared store.
     */
    fun getSharedPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences("Desk Assignment", Context.MODE_PRIVATE)

    fun saveCredentials(receivedCredentials: Credentials, context: Context) {
        val editor = getSharedPrefs(context).edit()
        editor.putString(CREDENTIALS, Gson().toJson(receivedCredentials))
        // commit writes synchronously, so the stored JSON is in place before the in-memory copy
        // changes.
        editor.commit()
        credentials = receivedCredentials
    }

    fun saveloginCredentials(loginCredentials: LoginCredentials, context: Context) {
        val editor = getSharedPrefs(context).edit()
        editor.putString(LOGIN_CREDENTIALS, Gson().toJson(loginCredentials))
        editor.commit()
    }

    fun getLoginCredentials(context: Context): LoginCredentials? {
        // Null until saveloginCredentials has run at least once.
        val string = getSharedPrefs(context).getString(LOGIN_CREDENTIALS, null)
        if (string != null) {
            return Gson().fromJson(string, LoginCredentials::class.java)
        }
        return null
    }

    fun saveFirebaseToken(firebaseToken: String?, context: Context) {
        val editor = getSharedPrefs(context).edit()
        editor.putString(FIREBASE_TOKEN, firebaseToken)
        editor.commit()
    }

    fun getFirebaseToken(context: Context): String? {
        return getSharedPrefs(context).getString(FIREBASE_TOKEN, null)
    }

    fun setLanguage(lg: String, context: Context) {
        val editor = getSharedPrefs(context).edit()
        editor.putString(LANGUAGE, lg)
        // Unlike the other setters, apply writes in the background, so an immediate read in
        // another process may not see it yet.
        editor.apply()
    }

    fun getLanguage(context: Context): String? {
        // Falls back to "en" while no language has been stored.
        return getSharedPrefs(context).getString(LANGUAGE, "en")
    }

    /**
     * Restores the saved session into memory and returns true only if its expiry, in epoch
     * seconds, is still ahead. Example: expirationDate 1000 and a clock of 999900 ms gives
     * currentTime 999, so the result is true. At 1000000 ms it is false.
     */
    fun checkToken(context: Context): Boolean {
        val string = getSharedPrefs(context).getString(CREDENTIALS, null)
        if (string != null) {
            // Gson can yield null for blank JSON, hence the null check that follows.
            val storedCredentials = Gson().fromJson(string, Credentials::class.java)
            credentials = storedCredentials
            if (storedCredentials != null) {
                val currentTime = System.currentTimeMillis() / 1000
                if (storedCredentials.expirationDate > currentTime) {
                    return true
                }
            }
        }
        return false
    }

    fun deleteToken(context: Context) {
        val editor = getSharedPrefs(context).edit()
        // A null value removes the key, so checkToken then finds nothing and returns false.
        editor.putString(CREDENTIALS, null)
        editor.apply()
        credentials = null
    }

    fun login(domain: String, username: String, password: String, firebaseToken: String, context: Context) {
        // Clears the old session before the request, so a failed login leaves no stale credentials
        // behind.
        deleteToken(context)

        apiClient.getApiService(context).login(LoginRequest(domain, username, password, firebaseToken)).enqueue(object : Callback<LoginResponse> {
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                // A timeout gets its own message, and every other transport failure shows the
                // generic login error.
                if (t is SocketTimeoutException) {
                    ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_timeout))
                } else {
                    ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_login))
                }
            }

            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                val body = response.body()
                if (body != null) {
                    // The expiry, user id and role stored below come from the token's own claims,
                    // not from separate response fields.
                    val jwttokenDecoded: JWT = JWTDecoder.decode(body.accessToken, JWT::class.java)

                    saveCredentials(
                        Credentials(
                            body.accessToken,
                            body.refreshToken,
                            jwttokenDecoded.expirationDate,
                            jwttokenDecoded.nameid,
                            jwttokenDecoded.role
                        ), context
                    )
                    // nameid must be numeric text, since toInt converts it for the callback.
                    onLoginResponse?.invoke(jwttokenDecoded.nameid.toInt())
                } else {
                    // Error responses have no parsed body, so any non-2xx status ends here.
                    ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_login))
                }
            }
        })
    }

    fun logout(context: Context) {
        val jsonObject = JsonObject()
        // The deviceToken property is always sent. It is left blank when no Firebase token was
        // saved.
        val firebaseToken = getFirebaseToken(context)
        if (firebaseToken != null) {
            jsonObject.addProperty("deviceToken", firebaseToken)
        } else {
            jsonObject.addProperty("deviceToken", "")
        }

        apiClient.getApiService(context).logout(jsonObject).enqueue(object : Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {
                ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_logout))
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                // A 401 is also reported as a finished logout, so the caller proceeds as if logged
                // out.
                if (response.code() == 200 || response.code() == 401) {
                    onLogoutResponse?.invoke()
                } else {
                    BookingManager.handleError(response, context.getString(R.string.error_logout))
                }
            }
        })
    }

    fun getMyTeam(context: Context) {
        // getMyTeam and getMyTeamByStatus share onGetMyTeamResponse, so a listener cannot tell
        // which request produced a list.
        apiClient.getApiService(context).getMyTeam().enqueue(object : Callback<List<EmployeeResponse>> {
            override fun onFailure(call: Call<List<EmployeeResponse>>, t: Throwable) {
                ErrorManager.onErrorResponse?.invoke(context.getString(R.string.my_team_get_error))
            }

            override fun onResponse(call: Call<List<EmployeeResponse>>, response: Response<List<EmployeeResponse>>) {
                val body = response.body()
                if (body != null) {
                    onGetMyTeamResponse?.invoke(convertToTeamMemberModel(body))
                } else {
                    BookingManager.handleError(response, context.getString(R.string.my_team_get_error))
                }
            }
        })
    }

    fun getMyTeamByStatus(context: Context, typeId: Int) {
        // typeId is passed to the server unchanged as the status filter.
        apiClient.getApiService(context).getTeamMembersByStatus(typeId).enqueue(object : Callback<List<EmployeeResponse>> {
            override fun onFailure(call: Call<List<EmployeeResponse>>, t: Throwable) {
                ErrorManager.onErrorResponse?.invoke(context.getString(R.string.my_team_get_error))
            }

            override fun onResponse(call: Call<List<EmployeeResponse>>, response: Response<List<EmployeeResponse>>) {
                val body = response.body()
                if (body != null) {
                    onGetMyTeamResponse?.invoke(convertToTeamMemberModel(body))
                } else {
                    BookingManager.handleError(response, context.getString(R.string.my_team_get_error))
                }
            }
        })
    }

    fun changeLanguage(context: Context, languageCode: String) {
        val requestObj = JsonObject()
        requestObj.addProperty("languageCode", languageCode)

        apiClient.getApiService(context).changeLanguage(requestObj).enqueue(object :
            Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {
                ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_changing_language))
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                // Only exactly 200 counts as success; another 2xx such as 204 goes to handleError.
                if (response.isSuccessful && response.code() == 200) {
                    // The code is only echoed to the listener; storing it locally takes a separate
                    // setLanguage call.
                    onChangeLanguageResponse?.invoke(languageCode)
                } else {
                    BookingManager.handleError(response, context.getString(R.string.error_changing_language))
                }
            }
        })
    }

    fun changeMyTeamMemberStatus(context: Context, request: ChangeTeamMemberStatusRequest) {
        apiClient.getApiService(context).changeMyTeamMemberStatus(request).enqueue(object : Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {
                ErrorManager.onErrorResponse?.invoke(context.getString(R.string.my_team_put_error))
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                // Any 2xx status counts as success here.
                if (response.isSuccessful) {
                    onChangeMyTeamMemberStatusResponse?.invoke()
                } else {
                    BookingManager.handleError(response, context.getString(R.string.my_team_put_error))
                }
            }
        })
    }

    /**
     * Shared state held by the singleton; nothing in this object assigns these three fields.
     */
    var currentUser: User? = null
    var currentSettings: SettingsResponse? = null
    var currentLocationModel: LocationInfoModel? = null

    /**
     * Keeps the server's order and maps typeId 2 to Fixed and every other value to Flexible.
     * Example: types 1, 2 and 3 become Flexible, Fixed and Flexible. An empty list gives an empty
     * result.
     */
    private fun convertToTeamMemberModel(myTeamResponse: List<EmployeeResponse>): List<TeamMember> {
        val result = mutableListOf<TeamMember>()

        myTeamResponse.forEach { member ->
            var status = EmployeeStatus.Flexible
            if (member.typeId == 2) {
                status = EmployeeStatus.Fixed
            }
            val teamMember = TeamMember(
                member.id,
                member.name,
                member.username,
                member.locationId,
                member.locationName,
                status
            )
            result.add(teamMember)
        }
        return result
    }
}
