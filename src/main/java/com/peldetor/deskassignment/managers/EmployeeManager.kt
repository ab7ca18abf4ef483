/*
 * Wraps the employee endpoints of the API service from UserManager.apiClient and queues each call
 * asynchronously with Retrofit. Results are not returned. They are pushed through the nullable
 * callback properties, so a screen must assign the matching property before starting a request, or
 * the result is dropped. Transport failures send a string-resource message to
 * ErrorManager.onErrorResponse, and responses without a usable body or status go to
 * BookingManager.handleError. getEmployee also replaces UserManager.currentUser before it notifies
 * its listener.
 */
package com.peldetor.deskassignment.managers

import android.content.Context
import com.google.gson.JsonObject
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.models.User
import com.peldetor.deskassignment.models.UserLight
import com.peldetor.deskassignment.network.responses.EmployeeResponse
import com.peldetor.deskassignment.network.responses.EmployeeRoleModel
import retrofit2.Call
import retrofit2.Callback

object EmployeeManager {

    /**
     * These are single app-wide listener slots, so assigning one replaces the previous listener
     * and only the most recently assigned receiver gets results.
     */
    var onEmployeesResponse: ((MutableList<EmployeeResponse>) -> Unit)? = null
    var onEmployeesSearchResponse: ((MutableList<UserLight>) -> Unit)? = null
    var onEmployeeResponse: (() -> Unit)? = null
    var onRolesUpdateResponse: ((position: Int, body: JsonObject) -> Unit)? = null

    /**
     * Loads one employee by id and makes it the current user. The listener gets no arguments, so
     * it must read UserManager.currentUser to see the result.
     */
    fun getEmployee(id: Int, context: Context) {
        val call = UserManager.apiClient.getApiService(context).employees(id)

        call.enqueue(object : Callback<EmployeeResponse> {
            override fun onFailure(call: Call<EmployeeResponse>, t: Throwable) {
                // A cancelled call reports nothing.
                if (!call.isCanceled) ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_employee))
            }

            override fun onResponse(call: Call<EmployeeResponse>, response: retrofit2.Response<EmployeeResponse>) {
                val employee = response.body()

                if (employee != null) {
                    // This is set before onEmployeeResponse runs, so the listener sees the new
                    // user. A missing locationId is stored as -1.
                    UserManager.currentUser = User(
                        EmployeeResponse.getFullName(employee.name),
                        employee.id,
                        employee.ldapEmployeeId,
                        // Employees without roles fall back to the default "Employee" role
                        employee.roles?.toList() ?: mutableListOf(EmployeeRoleModel(1, 0, "Employee", listOf())),
                        employee.locationId ?: -1
                    )

                    onEmployeeResponse?.invoke()
                } else {
                    BookingManager.handleError(response, context.getString(R.string.error_employee))
                }
            }
        })
    }

    /**
     * Fetches one page of employees and hands the body list to the listener unchanged. An empty
     * list counts as success, not as an error.
     */
    fun getEmployees(context: Context, pageNumber: Int, pageSize: Int) {
        val call = UserManager.apiClient.getApiService(context).getEmployees(pageNumber, pageSize)

        call.enqueue(object : Callback<MutableList<EmployeeResponse>> {
            override fun onFailure(call: Call<MutableList<EmployeeResponse>>, t: Throwable) {
                ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_employees))
            }

            override fun onResponse(call: Call<MutableList<EmployeeResponse>>, response: retrofit2.Response<MutableList<EmployeeResponse>>) {
                val items = response.body()

                if (items != null) {
                    onEmployeesResponse?.invoke(items)
                } else {
                    BookingManager.handleError(response, context.getString(R.string.error_employees))
                }
            }
        })
    }

    /**
     * Unlike the other requests, this returns the queued Call so the caller can cancel it when a
     * newer search starts.
     */
    fun getEmployeesSearch(context: Context, searchText: String, resultsNumber: Int): Call<MutableList<UserLight>> {
        val call = UserManager.apiClient.getApiService(context).getEmployeesLightSearch(searchText, resultsNumber)

        call.enqueue(object : Callback<MutableList<UserLight>> {
            override fun onFailure(call: Call<MutableList<UserLight>>, t: Throwable) {
                // A search cancelled by a newer one is not an error.
                if (!call.isCanceled) ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_employees))
            }

            override fun onResponse(call: Call<MutableList<UserLight>>, response: retrofit2.Response<MutableList<UserLight>>) {
                val items = response.body()

                if (items != null) {
                    onEmployeesSearchResponse?.invoke(items)
                } else {
                    BookingManager.handleError(response, context.getString(R.string.error_employees))
                }
            }
        })

        return call
    }

    /**
     * position is not sent to the server. It is only echoed back, with the same body, to
     * onRolesUpdateResponse so the caller knows which entry was updated.
     */
    fun updateRoles(context: Context, position: Int, body: JsonObject) {
        val call = UserManager.apiClient.getApiService(context).updateRoles(body)

        call.enqueue(object : Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {
                ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_update_roles))
            }

            override fun onResponse(call: Call<Void>, response: retrofit2.Response<Void>) {
                // The response type is Void, so success is judged only by the HTTP status.
                if (response.isSuccessful) {
                    onRolesUpdateResponse?.invoke(position, body)
                } else {
                    BookingManager.handleError(response, context.getString(R.string.error_update_roles))
                }
            }
        })
    }
}
