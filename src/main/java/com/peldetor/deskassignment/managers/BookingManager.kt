/*
 * Wraps the booking endpoints of the API service from UserManager.apiClient and reports each
 * asynchronous reply through callback properties that a screen sets on this singleton beforehand.
 * A request method enqueues its call. When the reply has the expected body, or is successful for
 * calls without a body, the method converts server models into UI models where needed and invokes
 * the matching callback; otherwise it passes the response to handleError. Transport failures go
 * straight to ErrorManager.onErrorResponse with a fixed localized message. The callbacks are
 * shared fields, so each must be set before its reply arrives, and a later assignment replaces the
 * earlier one for every caller.
 */
package com.peldetor.deskassignment.managers

import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.peldetor.deskassignment.DeskApp
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.features.floorplan.ItemTypes
import com.peldetor.deskassignment.features.floorplan.SearchResult
import com.peldetor.deskassignment.helpers.Line
import com.peldetor.deskassignment.models.BookingStatus
import com.peldetor.deskassignment.models.Day
import com.peldetor.deskassignment.models.Department
import com.peldetor.deskassignment.models.Desk
import com.peldetor.deskassignment.models.DeskStatus
import com.peldetor.deskassignment.models.DrawObject
import com.peldetor.deskassignment.models.DrawObjectType
import com.peldetor.deskassignment.models.MyBooking
import com.peldetor.deskassignment.models.Position
import com.peldetor.deskassignment.models.Room
import com.peldetor.deskassignment.models.Size
import com.peldetor.deskassignment.network.requests.BookRequest
import com.peldetor.deskassignment.network.requests.GetDaysRequest
import com.peldetor.deskassignment.network.requests.GetMyBookedDesksHistoryRequest
import com.peldetor.deskassignment.network.requests.SearchResultRequest
import com.peldetor.deskassignment.network.requests.SearchSugestions
import com.peldetor.deskassignment.network.requests.SeeFloorPlanRequest
import com.peldetor.deskassignment.network.responses.DaysResponse
import com.peldetor.deskassignment.network.responses.ErrorResponse
import com.peldetor.deskassignment.network.responses.FloorPlanResponse
import com.peldetor.deskassignment.network.responses.MyBookedDesksHistoryResponse
import com.peldetor.deskassignment.network.responses.MyBookedDesksResponse

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale


import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object BookingManager {
    /**
     * Receives the converted days from getDays. Each callback stays null until a caller assigns
     * it, and while it is null the matching success is dropped without notice.
     */
    var onDaysResponse: ((List<Day>) -> Unit)? = null
    /**
     * Shared by seeFloorPlan, seeFloorPlanNow and seeFloorPlanById, so the listener cannot tell
     * which of the three requests produced the Room it receives.
     */
    var onFloorPlanResponse: ((Room) -> Unit)? = null
    var onFeelingLuckyResponse: (() -> Unit)? = null
    /**
     * Receives the id list from getSearchResults exactly as the server sent it, without
     * conversion.
     */
    var onSearchRespons: ((List<Int>) -> Unit)? = null
    var onSugestionsResponse: ((List<SearchResult>) -> Unit)? = null
    var onBookResponse: (() -> Unit)? = null
    /**
     * Shared by getTodayBookings and getMyBookedDesks. It receives raw server models;
     * convertToMyBookingModel is the separate step that turns them into display rows.
     */
    var onMyBookedDesksResponse: ((List<MyBookedDesksResponse>) -> Unit)? = null
    var onMyBookedDesksHistoryResponse: ((MyBookedDesksHistoryResponse) -> Unit)? = null
    var onReleaseResponse: (() -> Unit)? = null
    var onConfirmResponse: (() -> Unit)? = null
    /**
     * Fired only by confirmInterval. It is kept apart from onConfirmResponse, which confirmBooking
     * fires.
     */
    var onConfirmIntervalResponse: (() -> Unit)? = null
    var onDepartmentsResponse: ((List<Department>) -> Unit)? = null


    /**
     * Only the start and end hours of the request are sent. A non-null body is converted by
     * convertToDayModel before onDaysResponse receives it.
     */
    fun getDays(request: GetDaysRequest, context: Context) {
        val call = UserManager.apiClient.getApiService(context)
            .getBookingDays(
                startHour = request.startHour, endHour = request.endHour
            )

        call.enqueue(object : Callback<List<DaysResponse>> {
            override fun onResponse(
                call: Call<List<DaysResponse>>,
                response: Response<List<DaysResponse>>
            ) {

                val daysResponse = response.body()
                if (daysResponse != null) {
                    onDaysResponse?.invoke(convertToDayModel(daysResponse))
                } else {
                    // A null body covers both error statuses and a success without content, and in
                    // either case handleError chooses the message shown.
                    handleError(response, context.getString(R.string.error_days))
                }
            }

            // Retrofit also reports body conversion errors here. The Throwable is ignored and only
            // the fixed days message is shown, even for a canceled call.
            override fun onFailure(call: Call<List<DaysResponse>>, t: Throwable) {
                ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_days))
            }
        })
    }


    fun seeFloorPlan(request: SeeFloorPlanRequest, context: Context) {
        val call = UserManager.apiClient.getApiService(context)
            .seeFloorPlan(request)

        call.enqueue(object : Callback<FloorPlanResponse> {
            override fun onResponse(
                call: Call<FloorPlanResponse>,
                response: Response<FloorPlanResponse>
            ) {

                val roomResponse = response.body()
                if (roomResponse != null) {
                    onFloorPlanResponse?.invoke(convertToRoomModel(roomResponse))
                } else {
                    handleError(response, context.getString(R.string.error_floorplan))
                }

            }

            override fun onFailure(call: Call<FloorPlanResponse>, t: Throwable) {
                // A canceled call also ends up in onFailure; this check stops a deliberate cancel
                // from showing an error message.
                if (!call.isCanceled) {
                    ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_floorplan))
                }
            }
        })
    }

    /**
     * Handles the reply the same way as seeFloorPlan, but the request carries no parameters.
     */
    fun seeFloorPlanNow(context: Context) {
        val call = UserManager.apiClient.getApiService(context)
            .seeFloorPlanNow()

        call.enqueue(object : Callback<FloorPlanResponse> {
            override fun onResponse(
                call: Call<FloorPlanResponse>,
                response: Response<FloorPlanResponse>
            ) {
                val roomResponse = response.body()
                if (roomResponse != null) {
                    onFloorPlanResponse?.invoke(convertToRoomModel(roomResponse))
                } else {
                    handleError(response, context.getString(R.string.error_floorplan))
                }
            }

            override fun onFailure(call: Call<FloorPlanResponse>, t: Throwable) {
                if (!call.isCanceled) {
                    ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_floorplan))
                }
            }
        })
    }

    /**
     * Fetches one floor plan by id. Unlike the other two floor plan methods, its failure handler
     * also reports a canceled call.
     */
    fun seeFloorPlanById(context: Context, id: Int) {
        val call = UserManager.apiClient.getApiService(context)
            .seeFloorPlanById(id)

        call.enqueue(object : Callback<FloorPlanResponse> {
            override fun onResponse(
                call: Call<FloorPlanResponse>,
                response: Response<FloorPlanResponse>
            ) {
                val roomResponse = response.body()
                if (roomResponse != null) {
                    onFloorPlanResponse?.invoke(convertToRoomModel(roomResponse))
                } else {
                    handleError(response, context.getString(R.string.error_floorplan))
                }
            }

            override fun onFailure(call: Call<FloorPlanResponse>, t: Throwable) {
                ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_floorplan))
            }
        })
    }

    /**
     * Sends the text in a JSON object under the key "search" and returns the enqueued call, so the
     * caller holds a handle it can cancel. A canceled call reports nothing.
     */
    fun getSugestions(context: Context, search: String): Call<SearchSugestions> {
        val body = JsonObject()
        body.addProperty("search", search)
        val call = UserManager.apiClient.getApiService(context)
            .getSugestions(body)

        call.enqueue(object : Callback<SearchSugestions> {
            override fun onResponse(
                call: Call<SearchSugestions>,
                response: Response<SearchSugestions>
            ) {
                val searchSugestions = response.body()
                if (searchSugestions != null) {
                    // convertToSearchResult flattens the three suggestion groups into one list of
                    // headers and values.
                    val searchResult = convertToSearchResult(searchSugestions)
                    onSugestionsResponse?.invoke(searchResult)
                } else {
                    handleError(response, context.getString(R.string.error_searching))
                }
            }

            override fun onFailure(call: Call<SearchSugestions>, t: Throwable) {
                if (!call.isCanceled) {
                    ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_searching))
                }
            }
        })

        return call
    }

    /**
     * The reply is a plain list of ids passed unchanged to onSearchRespons; an empty list still
     * counts as a success.
     */
    fun getSearchResults(context: Context, searchResultRequest: SearchResultRequest) {
        val call = UserManager.apiClient.getApiService(context)
            .getSearchResults(searchResultRequest)

        call.enqueue(object : Callback<ArrayList<Int>> {
            override fun onResponse(
                call: Call<ArrayList<Int>>,
                response: Response<ArrayList<Int>>
            ) {
                val idList = response.body()
                if (idList != null) {
                    onSearchRespons?.invoke(idList)
                } else {
                    handleError(response, context.getString(R.string.error_results))
                }
            }

            override fun onFailure(call: Call<ArrayList<Int>>, t: Throwable) {
                ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_results))
            }
        })
    }

    /**
     * The server's Department objects are passed through to the callback without conversion.
     */
    fun getDepartments(context: Context) {
        val call = UserManager.apiClient.getApiService(context)
            .getDepartments()

        call.enqueue(object : Callback<ArrayList<Department>> {
            override fun onResponse(
                call: Call<ArrayList<Department>>,
                response: Response<ArrayList<Department>>
            ) {
                val departments = response.body()
                if (departments != null) {
                    onDepartmentsResponse?.invoke(departments)
                } else {
                    handleError(response, context.getString(R.string.error_department_results))
                }
            }

            override fun onFailure(call: Call<ArrayList<Department>>, t: Throwable) {
                ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_department_results))
            }
        })
    }

    /**
     * No body is expected, so success depends on the HTTP status alone. Any successful status
     * fires onBookResponse even when there is no content.
     */
    fun bookDesk(id: Int, request: BookRequest, context: Context) {
        val call = UserManager.apiClient.getApiService(context)
            .bookDesk(id, request)

        call.enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    onBookResponse?.invoke()
                } else {
                    handleError(response, context.getString(R.string.error_booking))
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_booking))
            }
        })
    }

    /**
     * Uses the same status-only handling as bookDesk, but no desk id is sent, only the request.
     */
    fun feelingLucky(context: Context, request: BookRequest) {
        val call = UserManager.apiClient.getApiService(context)
            .feelingLucky(request)

        call.enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    onFeelingLuckyResponse?.invoke()
                } else {
                    handleError(response, context.getString(R.string.error_feeling_lucky))
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_feeling_lucky))
            }
        })
    }


    /**
     * Skips error reporting for canceled calls, unlike getMyBookedDesks, which feeds the same
     * callback.
     */
    fun getTodayBookings(context: Context) {
        val call = UserManager.apiClient.getApiService(context)
            .getTodayBookings()

        call.enqueue(object : Callback<List<MyBookedDesksResponse>> {
            override fun onResponse(
                call: Call<List<MyBookedDesksResponse>>,
                response: Response<List<MyBookedDesksResponse>>,
            ) {
                val responseList = response.body()
                if (responseList != null) {
                    onMyBookedDesksResponse?.invoke(responseList)
                } else {
                    handleError(response, context.getString(R.string.error_my_booked_desks))
                }
            }

            override fun onFailure(call: Call<List<MyBookedDesksResponse>>, t: Throwable) {
                if (!call.isCanceled) {
                    ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_my_booked_desks))
                }
            }
        })
    }

    /**
     * Both date strings are sent exactly as given; no format check is made here.
     */
    fun getMyBookedDesks(context: Context, startDate: String, endDate: String) {
        val call = UserManager.apiClient.getApiService(context)
            .getMyBookedDesks(startDate, endDate)

        call.enqueue(object : Callback<List<MyBookedDesksResponse>> {
            override fun onResponse(
                call: Call<List<MyBookedDesksResponse>>,
                response: Response<List<MyBookedDesksResponse>>,
            ) {
                val responseList = response.body()
                if (responseList != null) {
                    onMyBookedDesksResponse?.invoke(responseList)
                } else {
                    handleError(response, context.getString(R.string.error_my_booked_desks))
                }
            }

            override fun onFailure(call: Call<List<MyBookedDesksResponse>>, t: Throwable) {
                ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_my_booked_desks))
            }
        })
    }

    /**
     * skip, limit and sort are sent as separate arguments. The whole history reply, not a list,
     * goes to the callback.
     */
    fun getMyBookedDeskHistory(context: Context, getMyBookedDesksHistoryRequest: GetMyBookedDesksHistoryRequest) {
        val call = UserManager.apiClient.getApiService(context)
            .getMyBookedDesksHistory(getMyBookedDesksHistoryRequest.skip, getMyBookedDesksHistoryRequest.limit, getMyBookedDesksHistoryRequest.sort)

        call.enqueue(object : Callback<MyBookedDesksHistoryResponse> {
            override fun onResponse(
                call: Call<MyBookedDesksHistoryResponse>,
                response: Response<MyBookedDesksHistoryResponse>,
            ) {
                val historyResponse = response.body()
                if (historyResponse != null) {
                    onMyBookedDesksHistoryResponse?.invoke(historyResponse)
                } else {
                    handleError(response, context.getString(R.string.error_my_booked_desks_history))
                }
            }

            override fun onFailure(call: Call<MyBookedDesksHistoryResponse>, t: Throwable) {
                ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_my_booked_desks_history))
            }
        })
    }

    /**
     * Success depends on the status alone, as in bookDesk; no body is read.
     */
    fun releaseDesk(context: Context, id: Int) {
        val call = UserManager.apiClient.getApiService(context)
            .releaseDesk(id)

        call.enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    onReleaseResponse?.invoke()
                } else {
                    handleError(response, context.getString(R.string.error_release_desk))
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                ErrorManager.onErrorResponse?.invoke(context.getString(R.string.error_release_desk))
            }
        })
    }

    /**
     * The BookingStatus body from the server is never read; only isSuccessful decides between the
     * callback and handleError.
     */
    fun confirmInterval(context: Context, bookingId: Int) {
        val call = UserManager.apiClient.getApiService(context)
            .confirmInterval(bookingId)

        call.enqueue(object : Callback<BookingStatus> {
            override fun onResponse(
                call: Call<BookingStatus>,
                response: Response<BookingStatus>
            ) {
                if (response.isSuccessful) {
                    onConfirmIntervalResponse?.invoke()
                } else {
                    handleError(response, context.getString(R.string.error_confirming))
                }
            }

            override fun onFailure(call: Call<BookingStatus>, t: Throwable) {
                ErrorManager.onErrorResponse?.invoke(context.resources.getString(R.string.error_confirming))
            }
        })

    }

    /**
     * Builds the JSON body by hand with the keys bookingId and deskCode; the desk code is sent
     * unchanged.
     */
    fun confirmBooking(context: Context, bookingId: Int, deskCode: String) {
        val body = JsonObject()
        body.addProperty("bookingId", bookingId)
        body.addProperty("deskCode", deskCode)
        val call = UserManager.apiClient.getApiService(context)
            .confirmBooking(body)

        call.enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    onConfirmResponse?.invoke()
                } else handleError(response, context.getString(R.string.error_confirming))
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                ErrorManager.onErrorResponse?.invoke(context.resources.getString(R.string.error_confirming))
            }

        })
    }

    /**
     * None of the request methods here calls this. It turns the raw list delivered to
     * onMyBookedDesksResponse into display rows and uses the Context only to load the
     * my_bookings_interval format.
     */
    fun convertToMyBookingModel(
        context: Context,
        myBookedDesksResponse: List<MyBookedDesksResponse>
    ): List<MyBooking> {
        val list = mutableListOf<MyBooking>()

        myBookedDesksResponse.forEach {
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
            // Dates must match yyyy-MM-dd'T'HH:mm:ss exactly, with no fraction of a second or
            // zone. Any other text makes parse throw and stops the whole conversion. Parsing into
            // LocalDate drops the time of day.
            val startDate = LocalDate.parse(it.startDate, formatter)

            var endDate: LocalDate? = null
            val responseEndDate = it.endDate
            // A null or empty end date leaves endDate null, which produces an empty endDateString
            // rather than an error.
            if (!responseEndDate.isNullOrEmpty()) {
                endDate = LocalDate.parse(it.endDate, formatter)
            }

            // No locale is passed to ofPattern, so day and month abbreviations follow the device
            // default locale.
            val dateFormatter = DateTimeFormatter.ofPattern("EEE dd MMM yyyy")
            val startDateString = startDate.format(dateFormatter)
            var endDateString = ""
            endDate?.let { thisEndDate ->
                endDateString = thisEndDate.format(dateFormatter)
            }

            // The interval text fills the format string with startHour and then endHour, in that
            // order, as its two arguments.
            list.add(
                MyBooking(
                    it.id,
                    it.deskId,
                    it.deskName,
                    startDateString,
                    endDateString,
                    String.format(
                        context.getString(R.string.my_bookings_interval),
                        it.startHour,
                        it.endHour
                    ),
                    it.locationName,
                    it.locationId,
                    it.confirmed,
                    it.isPermanentAssign
                )
            )
        }

        return list
    }

    private fun convertToDayModel(daysResponse: List<DaysResponse>): List<Day> {
        val list = mutableListOf<Day>()
        daysResponse.forEach {
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
            // Only the date is kept; the time of day the server sent is dropped by parsing into
            // LocalDate.
            val date = LocalDate.parse(it.day, formatter)

            val dayName = date.format(DateTimeFormatter.ofPattern("EEE, d MMM"))
            // T00:00:00.000Z is literal text in the pattern. The result is the local date at
            // midnight marked as UTC, with no zone conversion done.
            val dateStringIso = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T00:00:00.000Z'"))

            list.add(
                Day(
                    serverName = dateStringIso,
                    name = dayName,
                    isAvailable = it.isAvailable,
                    checked = false,
                    isWeekend = it.isWeekend,
                    exeededMaxNrOfDaysPerWeek = it.exeededMaxNrOfDaysPerWeek,
                    excededMaxNrOfBookingsPerDay = it.excededMaxNrOfBookingsPerDay
                )
            )
        }

        return list
    }

    /**
     * Builds a Room in which desks missing fields get defaults, and walls, doors and windows share
     * one DrawObject list tagged by type.
     */
    private fun convertToRoomModel(roomResponse: FloorPlanResponse): Room {
        val deskList = mutableListOf<Desk>()
        roomResponse.floorDesks.forEach {
            // Placeholder only; one of the two branches below always replaces it.
            var position = Position(0, 0, 0)
            // Desks without a position from the server get a default placement
            it.position?.let { positionResponse ->
                position = Position(
                    positionResponse.x.toInt(),
                    positionResponse.y.toInt(), positionResponse.rotation
                )
            } ?: kotlin.run {
                position = Position(300, 300, 90)
            }


            // A missing size falls back to 120 by 80, and a missing status falls back to
            // DeskStatus.Label.
            val size: Size = it.size ?: Size(120f, 80f)
            val status: DeskStatus = it.status ?: DeskStatus.Label

            deskList.add(
                Desk(
                    it.id, size, position, status, it.deskName, it.departmentId,
                )
            )
        }

        // Walls are added first, then doors, then windows, so the list is grouped by kind rather
        // than by position.
        var drawObjectList = mutableListOf<DrawObject>()
        roomResponse.floorWalls.forEach {
            drawObjectList.add(
                DrawObject(
                    it.thickness,
                    it.size,
                    Line(it.x1, it.y1, it.x2, it.y2),
                    DrawObjectType.wall,
                    it.offset
                )
            )
        }

        roomResponse.floorDoors.forEach {
            drawObjectList.add(
                DrawObject(
                    it.thickness,
                    it.size,
                    Line(it.x1, it.y1, it.x2, it.y2),
                    DrawObjectType.door,
                    it.offset
                )
            )
        }

        roomResponse.floorWindows.forEach {
            drawObjectList.add(
                DrawObject(
                    it.thickness,
                    it.size,
                    Line(it.x1, it.y1, it.x2, it.y2),
                    DrawObjectType.window,
                    it.offset
                )
            )
        }

        // The room size is built directly from the response width and height.
        return Room(
            roomResponse.id,
            Size(roomResponse.width, roomResponse.height),
            deskList,
            drawObjectList
        )
    }

    /**
     * Produces one flat list for a sectioned display. Each non-empty group is preceded by a header
     * entry with empty text, and the groups always come in the order employees, desks,
     * departments.
     */
    fun convertToSearchResult(searchSugestions: SearchSugestions): List<SearchResult> {
        val list = mutableListOf<SearchResult>()

        val employeeList = searchSugestions.employees
        if (employeeList.size > 0) {
            list.add(SearchResult(ItemTypes.EMPLOYEE_HEADER, ""))
            employeeList.forEach {
                // Null entries are skipped, but a group that holds only nulls still gets its
                // header, with no values under it.
                it?.let { employee -> list.add(SearchResult(ItemTypes.EMPLOYEE_VALUE, employee)) }
            }
        }

        val floorDeskList = searchSugestions.floorDesks
        if (floorDeskList.isNotEmpty()) {
            list.add(SearchResult(ItemTypes.DESK_HEADER, ""))
            floorDeskList.forEach {
                // Desk entries are turned into text with toString, while the other two groups are
                // added as they are.
                it?.let { desk -> list.add(SearchResult(ItemTypes.DESK_VALUE, desk.toString())) }
            }
        }

        val departmentList = searchSugestions.departments
        if (departmentList.size > 0) {
            list.add(SearchResult(ItemTypes.DEPARTMENTS_HEADER, ""))
            departmentList.forEach {
                it?.let { department ->
                    list.add(
                        SearchResult(
                            ItemTypes.DEPARTMENTS_VALUE,
                            department
                        )
                    )
                }
            }
        }

        // toList returns a copy, so the caller cannot reach the working list.
        return list.toList()
    }

    /**
     * Returns the local current time shifted by plusDays and plusHours, formatted without a zone.
     * For example, at 22:30 with (0, 3) the result is the next day at 01:30:00. Negative values
     * move backwards in time.
     */
    fun getDateString(plusDays: Int, plusHours: Int): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
        val calendar: Calendar = Calendar.getInstance().apply {
            // Days are added before hours. In Calendar.add, the HOUR field shifts the time by
            // whole hours, the same way HOUR_OF_DAY does.
            add(Calendar.DATE, plusDays)
            add(Calendar.HOUR, plusHours)
        }

        return dateFormat.format(calendar.time)
    }

    /**
     * Chooses the message for an unsuccessful reply. For a 4xx status it shows the server's
     * message field when that field is present, and the caller's errorMessage otherwise; any other
     * status shows the generic network_error text. For example, a 409 with message "Desk already
     * booked" shows that text, a 409 with {} shows errorMessage, and a 500 shows network_error.
     */
    fun handleError(response: Response<*>, errorMessage: String) {
        val gson: Gson = GsonBuilder().create()
        try {
            // The error body can be read only once. A body that fails to parse throws here, and
            // the catch below reports network_error instead.
            val errorResponse: ErrorResponse =
                gson.fromJson(response.errorBody()?.string(), ErrorResponse::class.java)

            val statusCode = response.code()
            if (statusCode in 400..499) {
                if (!errorResponse.message.isNullOrEmpty()) {
                    ErrorManager.onErrorResponse?.invoke(errorResponse.message.toString())
                } else {
                    ErrorManager.onErrorResponse?.invoke(errorMessage)
                }
            } else {
                // The text is loaded through the application context from DeskApp, not the
                // caller's context.
                ErrorManager.onErrorResponse?.invoke(
                    DeskApp.getAppContext().resources.getString(R.string.network_error)
                )
            }
        } catch (e: Exception) {
            ErrorManager.onErrorResponse?.invoke(
                DeskApp.getAppContext().resources.getString(R.string.network_error)
            )
        }
    }

}
