/*
 * Wraps three location requests to the API service from UserManager. Each request is enqueued
 * asynchronously, and its result is handed to one of the callback properties below. Callers set
 * the callback before calling the method, because a null callback drops a successful result
 * without notice. Unsuccessful or bodiless responses go to BookingManager.handleError and
 * transport failures go to ErrorManager.onErrorResponse, each with a localized message.
 */
package com.peldetor.deskassignment.managers

import android.content.Context
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.models.LocationInfoModel
import com.peldetor.deskassignment.network.requests.ChangeLocationRequest
import com.peldetor.deskassignment.network.responses.Country
import com.peldetor.deskassignment.network.responses.LocationInfoResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object LocationManager {
    /**
     * Receives the model built from a location info body, with the desk and people counts already
     * converted to strings.
     */
    var onLocationInfoResponse: ((LocationInfoModel) -> Unit)? = null
    var onLocationsResponse: ((List<Country>) -> Unit)? = null
    /**
     * Receives the id that was sent in changeLocation, not a value read from the response.
     */
    var onLocationChangedResponse: ((Int) -> Unit)? = null

    fun getLocationInfo(context: Context, locationId: Int? = null) {
        // When there is neither an explicit id nor a current user location, no request is sent, so
        // the 0 fallback below is not reached at send time.
        if (locationId == null && UserManager.currentUser?.locationId == null) {
            ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_location_info))
            return
        }

        UserManager.apiClient.getApiService(context)
            .getLocationInfo(locationId ?: (UserManager.currentUser?.locationId ?: 0))
            .enqueue(object : Callback<LocationInfoResponse> {
                override fun onResponse(
                    call: Call<LocationInfoResponse>,
                    response: Response<LocationInfoResponse>
                ) {
                    response.body()?.let {
                        // The id is read again from UserManager when the response arrives. For
                        // example, a null argument with user location 7 requests and reports 7. A
                        // missing city or location text becomes an empty string.
                        LocationInfoModel(
                            locationId ?: (UserManager.currentUser?.locationId ?: 0),
                            it.city.orEmpty(), it.location.orEmpty(),
                            it.freeDesks.toString(), it.peopleOnSite.toString(),
                            it.countryId, it.cityId, it.unreadNotifications
                        )
                    }?.also {
                        onLocationInfoResponse?.invoke(
                            it
                        )
                    } ?: BookingManager.handleError(
                        response, context.getString(R.string.error_location_info)
                    )
                }

                override fun onFailure(call: Call<LocationInfoResponse>, t: Throwable) {
                    // A cancelled call is not reported as an error.
                    if (!call.isCanceled) {
                        ErrorManager.onErrorResponse?.invoke(
                            context.getString(R.string.error_location_info)
                        )
                    }
                }
            })
    }

    fun getLocations(context: Context) {
        UserManager.apiClient.getApiService(context)
            .getLocations().enqueue(object : Callback<List<Country>> {
                override fun onResponse(
                    call: Call<List<Country>>,
                    response: Response<List<Country>>
                ) {
                    response.body()?.also { onLocationsResponse?.invoke(it) }
                        ?: BookingManager.handleError(
                            response, context.getString(R.string.error_locations)
                        )
                }

                // Every failure is reported here, because the Call is not returned and so callers
                // cannot cancel it.
                override fun onFailure(call: Call<List<Country>>, t: Throwable) {
                    ErrorManager.onErrorResponse?.invoke(
                        context.getString(R.string.error_locations)
                    )
                }
            })
    }

    fun changeLocation(context: Context, locationId: Int) {
        UserManager.apiClient
            .getApiService(context).changeLocation(
            ChangeLocationRequest(locationId)
        ).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                // Success is judged only by the status code, because a Void response has no body
                // to check.
                if (response.isSuccessful) {
                    onLocationChangedResponse?.invoke(locationId)
                } else {
                    BookingManager.handleError(
                        response, context.getString(R.string.error_changing_location)
                    )
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                ErrorManager.onErrorResponse?.invoke(
                    context.getString(R.string.error_changing_location)
                )
            }

        })
    }
}
