/*
 * Holds the relative endpoint paths used in ApiService annotations, plus the server URLs. The
 * paths are const so they can appear in annotations. Retrofit resolves each path against
 * BASE_URL_API, so TOKEN_URL becomes the server root followed by DeskAssignment/api/token. Any
 * placeholder such as {id} must match a @Path name in ApiService.
 */
package com.peldetor.deskassignment.network

object Constants {
    const val TOKEN_URL = "token"
    const val TOKEN_REFRESH_URL = "token/refresh"
    const val BOOK_DESK_URL = "bookings/BookDesk/{id}"
    const val RELEASE_DESK_URL = "bookings/release/{id}"
    const val DESK_ASSIGN_URL = "bookings/AssignDesk/{id}"
    const val LOCATION_INFO_URL = "dashboard/{id}"
    const val SEE_FLOOR_PLAN_URL = "bookings/SeeFloorPlan"
    const val SEE_FLOOR_PLAN_NOW_URL = "floorplans/SeeFloorPlan"
    const val DESK_UNASSIGN_URL = "bookings/unassign/{id}"
    const val DESK_DETAILS_URL = "desks/{id}"
    const val SEARCH_RESULTS_URL = "floorplans/GetSearchResults"
    const val MY_BOOKED_DESK_URL = "employees/GetMyBookedDesks/{startDate}/{endDate}"
    const val MY_BOOKED_DESK_HISTORY_URL = "employees/GetMyBookedDesksHistory"
    const val BOOKING_DAYS_URL = "bookings/GetDays"
    const val EMPLOYEES_URL = "employees"
    const val EMPLOYEE_URL = "employees/{id}"
    const val TODAY_BOOKINGS_URL = "employees/GetTodayBookings"
    const val BOOKING_CONFIRM_URL = "bookings/confirm"
    const val CONFIRM_INTERVAL_URL = "bookings/checkConfirmInterval"
    const val EMPLOYEES_LIGHT_SEARCH_URL = "employees/LightSearch"
    const val SETTINGS_URL = "settings"
    const val LOCATIONS_URL = "locations"
    const val SEARCH_SUGESTIONS_URL = "floorplans"
    const val DEPARTMENTS_URL = "departments/GetAll"
    const val FEELING_LUCKY_URL = "bookings/FeelLucky"
    const val RECORDS_URL = "notifications/GetNotifications"
    /**
     * Same string as MY_TEAM_URL; the verb and the typeId query separate the calls that share it.
     */
    const val EMPLOYEES_MY_TEAM_BY_STATUS_URL = "employees/myteam"
    const val MY_TEAM_URL = "employees/myteam"
    const val READ_RECORD_URL = "notifications/MarkAsRead/{notificationId}"
    const val READ_ALL_RECORDS_URL = "notifications/MarkAllAsRead"
    const val DESK_CHANGE_TYPE_URL = "desks/changedesktype"
    const val EMPLOYEES_CHANGE_LANGUAGE = "employees/ChangeLanguage"
    const val CHANGE_LOCATION_URL = "employees/ChangeLocation"
    const val ADD_ROLES = "employees/AddRoles"
    const val LOGOUT_URL = "logout"

    /**
     * The server root is the JVM system property deskapp.server, read at each use.
     */
    private val SERVER_ROOT: String get() = System.getProperty("deskapp.server", "https://deskapp.example/")
    /**
     * Computed on every access, but a Retrofit instance keeps the value read when it was built.
     * The value ends in a slash, as Retrofit requires of a base URL, which only holds if
     * SERVER_ROOT itself ends in one.
     */
    val BASE_URL_API: String get() = SERVER_ROOT + "DeskAssignment/api/"
    val BASE_URL: String get() = SERVER_ROOT + "DeskAssignment/"
    val USER_GUIDE_PDF: String get() = SERVER_ROOT + "app/UserGuide.pdf"
}
