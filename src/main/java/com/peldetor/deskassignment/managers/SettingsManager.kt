/*
 * Loads and saves app settings through the API service from apiClient, sending results to listener
 * properties that callers must set before calling. Both requests run asynchronously through
 * Retrofit's enqueue. Success passes the parsed settings, or a bare signal after an update, to the
 * matching listener. Transport failures send a localized message to ErrorManager, and HTTP error
 * statuses go to BookingManager.handleError. Each listener is a single property on a singleton, so
 * only the most recently assigned one receives results.
 */
package com.peldetor.deskassignment.managers

import android.content.Context
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.network.ApiClient
import com.peldetor.deskassignment.network.responses.SettingsResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object SettingsManager {
    var apiClient: ApiClient = ApiClient()
    var onUpdateResponse: (() -> Unit)? = null
    var onGettingSettingsResponse: ((SettingsResponse) -> Unit)? = null

    fun getSettings(context: Context) {
        apiClient.getApiService(context).getSettings().enqueue(
            object : Callback<SettingsResponse> {
                override fun onFailure(call: Call<SettingsResponse>, t: Throwable) {
                    ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_getting_settings))
                }

                override fun onResponse(
                    call: Call<SettingsResponse>,
                    response: Response<SettingsResponse>
                ) {
                    if (response.isSuccessful) {
                        // A successful response with a null body calls no listener, so the caller
                        // gets neither data nor an error.
                        response.body()?.let {
                            onGettingSettingsResponse?.invoke(it)
                        }
                    } else {
                        BookingManager.handleError(response, context.getString(R.string.error_getting_settings))
                    }
                }
            })
    }

    fun updateSettings(context: Context, settings: SettingsResponse) {
        // The body is Void, so success is judged only by the HTTP status.
        apiClient.getApiService(context).settings(settings).enqueue(object : Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {
                ErrorManager.onErrorResponse?.invoke(context.getString(R.string.settings_error_put))
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    onUpdateResponse?.invoke()
                } else {
                    BookingManager.handleError(response, context.getString(R.string.settings_error_put))
                }
            }

        })

    }

}
