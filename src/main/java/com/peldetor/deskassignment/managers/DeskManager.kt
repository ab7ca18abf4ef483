/*
 * Wraps four desk API calls, each enqueued asynchronously through the shared API service. Results
 * go out through nullable callback properties that a screen assigns before making the call.
 * Because these are properties of a singleton, only the most recently assigned handler receives
 * each result, and a null handler drops the result silently. Transport failures send a fixed
 * string-resource message to ErrorManager.onErrorResponse. Unsuccessful HTTP replies go to
 * BookingManager.handleError along with that same message.
 */
package com.peldetor.deskassignment.managers

import android.content.Context
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.network.requests.AssignDeskRequest
import com.peldetor.deskassignment.network.requests.ChangeDeskTypeRequest
import com.peldetor.deskassignment.network.responses.ChangeDeskTypeResponse
import com.peldetor.deskassignment.network.responses.DeskDetailsResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object DeskManager {

    /**
     * Receives only a non-null parsed body; every other outcome is routed to the error paths
     * below.
     */
    var onDeskDetailsResponse: ((response: DeskDetailsResponse) -> Unit)? = null
    /**
     * deskType is echoed from the request, not read from the response, and message is never null
     * because a missing server message arrives as an empty string.
     */
    var onChangeDeskTypeResponse: ((deskType: Int, success: Boolean, message: String) -> Unit)? = null
    var onAssignDeskResponse: (() -> Unit)? = null
    /**
     * Receives the deskId the caller passed, so the listener knows which desk was freed.
     */
    var onUnassignDeskResponse: ((deskId: Int) -> Unit)? = null

    fun getDeskDetails(context: Context, id: Int, startDate: String, endDate: String) {
        UserManager.apiClient.getApiService(context).getDeskDestails(id, startDate, endDate)
                .enqueue(object : Callback<DeskDetailsResponse> {
                    override fun onFailure(call: Call<DeskDetailsResponse>, t: Throwable) {
                        // The Throwable is not inspected, so a timeout and an unreachable host
                        // both produce the same message.
                        ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_desk_details))
                    }

                    override fun onResponse(call: Call<DeskDetailsResponse>, response: Response<DeskDetailsResponse>) {
                        val deskDetailsResponse = response.body()
                        // Retrofit leaves body() null for non-2xx replies and for an empty 2xx
                        // body, so both cases fall through to handleError.
                        deskDetailsResponse?.let {
                            onDeskDetailsResponse?.invoke(deskDetailsResponse)
                        } ?: run {
                            BookingManager.handleError(response, context.getString(R.string.error_desk_details))
                        }
                    }
                })
    }

    fun changeDeskType(context: Context, request: ChangeDeskTypeRequest) {
        UserManager.apiClient.getApiService(context).putChangeDeskType(request)
                .enqueue(object : Callback<ChangeDeskTypeResponse> {
                    override fun onFailure(call: Call<ChangeDeskTypeResponse>, t: Throwable) {
                        ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_change_desk_type))
                    }

                    override fun onResponse(call: Call<ChangeDeskTypeResponse>, response: Response<ChangeDeskTypeResponse>) {
                        // Unlike getDeskDetails, this checks the status first, so a 2xx reply with
                        // no body reaches neither the handler nor handleError.
                        if (response.isSuccessful) {
                            val body = response.body()
                            body?.let {
                                val message = body.message
                                if (message != null) {
                                    // body.success is passed through unchanged, so a reply the
                                    // server reports as a failure still reaches the same handler
                                    // and must be checked there.
                                    onChangeDeskTypeResponse?.invoke(request.deskType, body.success, message)
                                } else {
                                    onChangeDeskTypeResponse?.invoke(request.deskType, body.success, "")
                                }
                            }
                        } else {
                            BookingManager.handleError(response, context.getString(R.string.error_change_desk_type))
                        }
                    }
                })
    }

    fun assignDesk(context: Context, deskId: Int, request: AssignDeskRequest) {
        UserManager.apiClient.getApiService(context).assignDesk(deskId, request)
                .enqueue(object : Callback<Void> {
                    override fun onFailure(call: Call<Void>, t: Throwable) {
                        ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_assign_desk))
                    }

                    override fun onResponse(call: Call<Void>, response: Response<Void>) {
                        if (response.isSuccessful) {
                            onAssignDeskResponse?.invoke()
                        } else {
                            BookingManager.handleError(response, context.getString(R.string.error_assign_desk))
                        }
                    }
                })
    }

    fun unassignDesk(context: Context, deskId: Int) {
        UserManager.apiClient.getApiService(context).unassignDesk(deskId)
                .enqueue(object : Callback<Void> {
                    override fun onFailure(call: Call<Void>, t: Throwable) {
                        ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_unassign_desk))
                    }

                    override fun onResponse(call: Call<Void>, response: Response<Void>) {
                        if (response.isSuccessful) {
                            onUnassignDeskResponse?.invoke(deskId)
                        } else {
                            BookingManager.handleError(response, context.getString(R.string.error_unassign_desk))
                        }
                    }
                })
    }
}
