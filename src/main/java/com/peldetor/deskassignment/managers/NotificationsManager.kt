/*
 * Loads paged notification records, marks one or all of them as read, and formats date strings for
 * display. Each request method enqueues its call, reports the outcome through one of the callback
 * properties, and returns the Call so a screen can cancel it when leaving. Cancelled calls then
 * produce no error message. Bodiless or unsuccessful responses go to BookingManager.handleError.
 */
package com.peldetor.deskassignment.managers

import android.content.Context
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.models.Notification
import com.peldetor.deskassignment.network.responses.HistoryLogResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Locale

object NotificationsManager {
    var onGetNotifications: ((List<Notification>) -> Unit)? = null
    var onNotificationUpdate: (() -> Unit)? = null
    var onAllNotificationsUpdated: (() -> Unit)? = null

    /**
     * Requests page pageNumber with a fixed page size of 10, and a body delivers only its
     * notifications list to onGetNotifications.
     */
    fun getNotifications(context: Context, pageNumber: Int): Call<HistoryLogResponse> {
        val call = UserManager.apiClient.getApiService(context)
            .getRecords(pageNumber, 10)

        call.enqueue(object : Callback<HistoryLogResponse> {
            override fun onResponse(
                call: Call<HistoryLogResponse>,
                response: Response<HistoryLogResponse>
            ) {
                response.body()?.also {
                    it.notifications.run {
                        onGetNotifications?.invoke(this)
                    }
                } ?: kotlin.run {
                    BookingManager.handleError(
                        response,
                        context.getString(R.string.notifications_err)
                    )
                }
            }

            override fun onFailure(call: Call<HistoryLogResponse>, t: Throwable) {
                // In Retrofit a cancelled call also lands in onFailure, so this check keeps a
                // screen's own cancel from showing notifications_err.
                if (!call.isCanceled) {
                    ErrorManager.onErrorResponse?.invoke(
                        context.getString(R.string.notifications_err)
                    )
                }
            }
        })

        return call
    }

    fun updateNotification(context: Context, recordId: Int): Call<Void> {
        val call = UserManager.apiClient
            .getApiService(context).readRecord(recordId)

        call.enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                // The record id is not passed on, so onNotificationUpdate only signals that some
                // read succeeded.
                if (response.isSuccessful) {
                    onNotificationUpdate?.invoke()
                } else {
                    BookingManager.handleError(
                        response, context.getString(R.string.notifications_err)
                    )
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                if (!call.isCanceled) {
                    ErrorManager.onErrorResponse?.invoke(
                        context.getString(R.string.notifications_err)
                    )
                }
            }
        })

        return call
    }

    fun markAllAsRead(context: Context): Call<Void> {
        val call = UserManager.apiClient
            .getApiService(context).readAllRecords()

        call.enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                when {
                    response.isSuccessful -> onAllNotificationsUpdated?.invoke()
                    else -> BookingManager.handleError(
                        response, context.getString(R.string.mark_all_error)
                    )
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                if (!call.isCanceled) {
                    ErrorManager.onErrorResponse?.invoke(
                        context.getString(R.string.mark_all_error)
                    )
                }
            }
        })

        return call
    }

    /**
     * Parses date with the inputFormat pattern and renders it again with outputFormat. A string
     * that does not match inputFormat throws ParseException instead of returning.
     */
    fun getDisplayDateFormat(date: String, inputFormat: String, outputFormat: String): String {
        // Locale.ENGLISH keeps month and day names in English, so an output pattern with MMM gives
        // names such as Jan on any device. Both formatters use the default time zone, so the clock
        // fields carry over unchanged unless the input pattern reads a zone.
        val parser = SimpleDateFormat(inputFormat, Locale.ENGLISH)
        val formatter = SimpleDateFormat(outputFormat, Locale.ENGLISH)
        return formatter.format(parser.parse(date)!!)
    }
}
