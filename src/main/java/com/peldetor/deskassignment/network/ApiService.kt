/*
 * Declares the app's REST calls as a Retrofit interface. Each method pairs an HTTP verb with a
 * relative path from Constants. Retrofit builds the implementation: it fills {placeholders} from
 * @Path arguments, appends @Query arguments and serializes @Body objects to JSON. Every method
 * returns an unexecuted Call, so the caller chooses execute() or enqueue(), and a given Call can
 * run only once. Calls typed Call<Void> have no body to parse, so only the HTTP status reports the
 * outcome. Response bodies are decoded by the converter of the Retrofit instance that creates the
 * service; AuthInterceptor adds Gson for its own instance.
 */
package com.peldetor.deskassignment.network

import com.google.gson.JsonObject
import com.peldetor.deskassignment.models.BookingStatus
import com.peldetor.deskassignment.models.Department
import com.peldetor.deskassignment.models.UserLight
import com.peldetor.deskassignment.network.Constants.ADD_ROLES
import com.peldetor.deskassignment.network.Constants.BOOKING_CONFIRM_URL
import com.peldetor.deskassignment.network.Constants.BOOKING_DAYS_URL
import com.peldetor.deskassignment.network.Constants.BOOK_DESK_URL
import com.peldetor.deskassignment.network.Constants.CHANGE_LOCATION_URL
import com.peldetor.deskassignment.network.Constants.CONFIRM_INTERVAL_URL
import com.peldetor.deskassignment.network.Constants.DEPARTMENTS_URL
import com.peldetor.deskassignment.network.Constants.DESK_ASSIGN_URL
import com.peldetor.deskassignment.network.Constants.DESK_CHANGE_TYPE_URL
import com.peldetor.deskassignment.network.Constants.DESK_DETAILS_URL
import com.peldetor.deskassignment.network.Constants.DESK_UNASSIGN_URL
import com.peldetor.deskassignment.network.Constants.EMPLOYEES_CHANGE_LANGUAGE
import com.peldetor.deskassignment.network.Constants.EMPLOYEES_LIGHT_SEARCH_URL
import com.peldetor.deskassignment.network.Constants.EMPLOYEES_MY_TEAM_BY_STATUS_URL
import com.peldetor.deskassignment.network.Constants.EMPLOYEES_URL
import com.peldetor.deskassignment.network.Constants.EMPLOYEE_URL
import com.peldetor.deskassignment.network.Constants.FEELING_LUCKY_URL
import com.peldetor.deskassignment.network.Constants.LOCATIONS_URL
import com.peldetor.deskassignment.network.Constants.LOCATION_INFO_URL
import com.peldetor.deskassignment.network.Constants.LOGOUT_URL
import com.peldetor.deskassignment.network.Constants.MY_BOOKED_DESK_HISTORY_URL
import com.peldetor.deskassignment.network.Constants.MY_BOOKED_DESK_URL
import com.peldetor.deskassignment.network.Constants.MY_TEAM_URL
import com.peldetor.deskassignment.network.Constants.READ_ALL_RECORDS_URL
import com.peldetor.deskassignment.network.Constants.READ_RECORD_URL
import com.peldetor.deskassignment.network.Constants.RECORDS_URL
import com.peldetor.deskassignment.network.Constants.RELEASE_DESK_URL
import com.peldetor.deskassignment.network.Constants.SEARCH_RESULTS_URL
import com.peldetor.deskassignment.network.Constants.SEARCH_SUGESTIONS_URL
import com.peldetor.deskassignment.network.Constants.SEE_FLOOR_PLAN_NOW_URL
import com.peldetor.deskassignment.network.Constants.SEE_FLOOR_PLAN_URL
import com.peldetor.deskassignment.network.Constants.SETTINGS_URL
import com.peldetor.deskassignment.network.Constants.TODAY_BOOKINGS_URL
import com.peldetor.deskassignment.network.Constants.TOKEN_REFRESH_URL
import com.peldetor.deskassignment.network.Constants.TOKEN_URL
import com.peldetor.deskassignment.network.requests.AssignDeskRequest
import com.peldetor.deskassignment.network.requests.BookRequest
import com.peldetor.deskassignment.network.requests.ChangeDeskTypeRequest
import com.peldetor.deskassignment.network.requests.ChangeLocationRequest
import com.peldetor.deskassignment.network.requests.ChangeTeamMemberStatusRequest
import com.peldetor.deskassignment.network.requests.LoginRequest
import com.peldetor.deskassignment.network.requests.RefreshTokenRequest
import com.peldetor.deskassignment.network.requests.SearchResultRequest
import com.peldetor.deskassignment.network.requests.SearchSugestions
import com.peldetor.deskassignment.network.requests.SeeFloorPlanRequest
import com.peldetor.deskassignment.network.responses.ChangeDeskTypeResponse
import com.peldetor.deskassignment.network.responses.Country
import com.peldetor.deskassignment.network.responses.DaysResponse
import com.peldetor.deskassignment.network.responses.DeskDetailsResponse
import com.peldetor.deskassignment.network.responses.EmployeeResponse
import com.peldetor.deskassignment.network.responses.FloorPlanResponse
import com.peldetor.deskassignment.network.responses.HistoryLogResponse
import com.peldetor.deskassignment.network.responses.LocationInfoResponse
import com.peldetor.deskassignment.network.responses.LoginResponse
import com.peldetor.deskassignment.network.responses.MyBookedDesksHistoryResponse
import com.peldetor.deskassignment.network.responses.MyBookedDesksResponse
import com.peldetor.deskassignment.network.responses.SettingsResponse

import java.util.ArrayList


import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * Exchanges a LoginRequest for the token pair; refreshToken below answers with the same
     * LoginResponse type.
     */
    @POST(TOKEN_URL)
    fun login(@Body requestLoginModel: LoginRequest): Call<LoginResponse>

    /**
     * AuthInterceptor calls this with the current access token and the refresh token; any status
     * other than 200 there ends the session.
     */
    @POST(TOKEN_REFRESH_URL)
    fun refreshToken(@Body requestNewToken: RefreshTokenRequest): Call<LoginResponse>

    /**
     * deskId fills {id} in the path, so deskId 12 posts the BookRequest JSON to
     * bookings/BookDesk/12.
     */
    @POST(BOOK_DESK_URL)
    fun bookDesk(
        @Path("id") deskId: Int,
        @Body requestBookDeskModel: BookRequest
    ): Call<Void>

    /**
     * DELETE on bookings/release/{id} with no body; the status code alone tells whether the
     * release succeeded.
     */
    @DELETE(RELEASE_DESK_URL)
    fun releaseDesk(@Path("id") deskId: Int): Call<Void>

    /**
     * Same path pattern as bookDesk but under AssignDesk, with an AssignDeskRequest as the body.
     */
    @POST(DESK_ASSIGN_URL)
    fun assignDesk(
        @Path("id") deskId: Int,
        @Body requestAssignDeskModel: AssignDeskRequest
    ): Call<Void>

    @DELETE(DESK_UNASSIGN_URL)
    fun unassignDesk(@Path("id") deskId: Int): Call<Void>

    /**
     * locationId fills the {id} of dashboard/{id}.
     */
    @GET(LOCATION_INFO_URL)
    fun getLocationInfo(@Path("id") locationId: Int): Call<LocationInfoResponse>

    /**
     * Posts filter criteria to bookings/SeeFloorPlan, while the two GETs below query
     * floorplans/SeeFloorPlan; all three decode a FloorPlanResponse.
     */
    @POST(SEE_FLOOR_PLAN_URL)
    fun seeFloorPlan(@Body requestSeeFloorPlanModel: SeeFloorPlanRequest): Call<FloorPlanResponse>

    @GET(SEE_FLOOR_PLAN_NOW_URL)
    fun seeFloorPlanNow(): Call<FloorPlanResponse>

    /**
     * Same path as seeFloorPlanNow, differing only by the query: locationId 3 gives
     * floorplans/SeeFloorPlan?locationId=3.
     */
    @GET(SEE_FLOOR_PLAN_NOW_URL)
    fun seeFloorPlanById(@Query("locationId") locationId: Int): Call<FloorPlanResponse>

    @GET(DESK_DETAILS_URL)
    fun getDeskDestails(
        @Path("id") deskId: Int,
        @Query("startDate") startDate: String?,
        @Query("endDate") endDate: String?
    ): Call<DeskDetailsResponse>

    /**
     * Decodes the answer as a plain list of Ints rather than full objects.
     */
    @POST(SEARCH_RESULTS_URL)
    fun getSearchResults(@Body requestSearchResultModel: SearchResultRequest): Call<ArrayList<Int>>

    @GET(MY_BOOKED_DESK_URL)
    fun getMyBookedDesks(
        @Path("startDate") startInterval: String?,
        @Path("endDate") endInterval: String?
    ): Call<List<MyBookedDesksResponse>>

    /**
     * limit is a page size. With skip 20 and limit 10, results 21 to 30 are returned.
     */
    @GET(MY_BOOKED_DESK_HISTORY_URL)
    fun getMyBookedDesksHistory(
        @Query("skip") skip: Int,
        @Query("limit") limit: Int,
        @Query("sort") sort: String?
    ): Call<MyBookedDesksHistoryResponse>

    /**
     * Query names go out exactly as written, capitalised StartHour and EndHour, and a null hour is
     * dropped from the URL.
     */
    @GET(BOOKING_DAYS_URL)
    fun getBookingDays(
        @Query("StartHour") startHour: String?,
        @Query("EndHour") endHour: String?
    ): Call<List<DaysResponse>>

    /**
     * Fetches a single employee, with the id filling {id} in employees/{id}.
     */
    @GET(EMPLOYEE_URL)
    fun employees(@Path("id") id: Int): Call<EmployeeResponse>

    /**
     * Pages by PageNumber and PageSize rather than the skip and limit used by
     * getMyBookedDesksHistory; getRecords uses the same PageNumber and PageSize pair.
     */
    @GET(EMPLOYEES_URL)
    fun getEmployees(@Query("PageNumber") pageNumber: Int, @Query("PageSize") pageSize: Int): Call<MutableList<EmployeeResponse>>

    @GET(TODAY_BOOKINGS_URL)
    fun getTodayBookings(): Call<List<MyBookedDesksResponse>>

    /**
     * The body is a raw JsonObject, so the caller decides which fields the server receives.
     */
    @PUT(BOOKING_CONFIRM_URL)
    fun confirmBooking(@Body body: JsonObject): Call<Void>

    /**
     * Sends bookingID as the bookingId query and decodes the reply straight into a BookingStatus
     * model.
     */
    @GET(CONFIRM_INTERVAL_URL)
    fun confirmInterval(@Query("bookingId") bookingID: Int): Call<BookingStatus>

    /**
     * NoOfResults sets how many matches the server returns; a null searchText drops the Search
     * parameter entirely.
     */
    @GET(EMPLOYEES_LIGHT_SEARCH_URL)
    fun getEmployeesLightSearch(
        @Query("Search") searchText: String?,
        @Query("NoOfResults") resultsNumber: Int
    ): Call<MutableList<UserLight>>

    @GET(SETTINGS_URL)
    fun getSettings(): Call<SettingsResponse>

    /**
     * Writes back the same SettingsResponse type that getSettings reads, so a caller can fetch,
     * edit and PUT the whole object.
     */
    @PUT(SETTINGS_URL)
    fun settings(@Body s: SettingsResponse): Call<Void>

    @GET(LOCATIONS_URL)
    fun getLocations(): Call<List<Country>>

    /**
     * POSTs a caller-built JsonObject to the bare floorplans path.
     */
    @POST(SEARCH_SUGESTIONS_URL)
    fun getSugestions(@Body search: JsonObject): Call<SearchSugestions>

    @GET(DEPARTMENTS_URL)
    fun getDepartments(): Call<ArrayList<Department>>

    /**
     * Shares the BookRequest body type with bookDesk but carries no desk id in the path.
     */
    @POST(FEELING_LUCKY_URL)
    fun feelingLucky(@Body requestFeelingLuckyModel: BookRequest): Call<Void>

    @GET(RECORDS_URL)
    fun getRecords(@Query("PageNumber") page:Int, @Query("PageSize") limit:Int): Call<HistoryLogResponse>

    /**
     * This GET, changeMyTeamMemberStatus and getMyTeam all target employees/myteam; only the verb
     * and the typeId query tell them apart.
     */
    @GET(EMPLOYEES_MY_TEAM_BY_STATUS_URL)
    fun getTeamMembersByStatus(@Query("typeId") statusId: Int): Call<List<EmployeeResponse>>

    @PUT(EMPLOYEES_MY_TEAM_BY_STATUS_URL)
    fun changeMyTeamMemberStatus(@Body teamMemberStatus: ChangeTeamMemberStatusRequest): Call<Void>

    @GET(MY_TEAM_URL)
    fun getMyTeam(): Call<List<EmployeeResponse>>

    /**
     * PATCH with no body; readRecord below marks a single notification, named by its
     * notificationId path segment.
     */
    @PATCH(READ_ALL_RECORDS_URL)
    fun readAllRecords(): Call<Void>

    @PATCH(READ_RECORD_URL)
    fun readRecord(@Path("notificationId") recordId:Int): Call<Void>

    /**
     * The only PUT here whose response body is decoded, into a ChangeDeskTypeResponse.
     */
    @PUT(DESK_CHANGE_TYPE_URL)
    fun putChangeDeskType(@Body request: ChangeDeskTypeRequest): Call<ChangeDeskTypeResponse>

    /**
     * Takes a caller-built JsonObject, so the field names are set where the call is made.
     */
    @PUT(EMPLOYEES_CHANGE_LANGUAGE)
    fun changeLanguage(@Body request: JsonObject): Call<Void>

    @PUT(CHANGE_LOCATION_URL)
    fun changeLocation(@Body request: ChangeLocationRequest): Call<Void>

    /**
     * POSTs a caller-built JsonObject to employees/AddRoles with no typed request model.
     */
    @POST(ADD_ROLES)
    fun updateRoles(@Body request: JsonObject): Call<Void>

    /**
     * Takes a JsonObject body; as with the other Void calls, only the status shows whether the
     * server accepted it.
     */
    @POST(LOGOUT_URL)
    fun logout(@Body reqContainFirebaseToken: JsonObject): Call<Void>
}
