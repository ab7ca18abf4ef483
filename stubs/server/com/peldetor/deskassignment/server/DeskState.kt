/*
 * State of the small working replacement of the company's desk REST server (stubs/server), for the
 * tests and the start: everything it knows, in memory, read from seed.json by DeskServer. Dates in
 * the seed are day offsets from today. Every class has defaults, so Gson fills it through its
 * no-argument constructor.
 */
package com.peldetor.deskassignment.server

import com.google.gson.JsonArray
import java.time.LocalDate

class DeskState(
    val settings: MutableMap<String, String> = mutableMapOf(),
    val roles: Map<Int, String> = mapOf(),
    val departments: List<Department> = listOf(),
    val countries: List<Country> = listOf(),
    val employees: List<Employee> = listOf(),
    val floorPlans: List<FloorPlan> = listOf(),
    val bookings: MutableList<Booking> = mutableListOf(),
    val notifications: MutableList<Notification> = mutableListOf(),
    /** Refresh token to employee id; logout and refresh drop entries. */
    val refreshTokens: MutableMap<String, Int> = mutableMapOf()
) {
    class Department(val departmentId: Int = 0, val name: String = "")

    class Country(val id: Int = 0, val name: String = "", val imageUrl: String = "", val cities: List<City> = listOf())

    class City(val id: Int = 0, val name: String = "", val imageUrl: String = "", val locations: List<Location> = listOf())

    class Location(val id: Int = 0, val name: String = "", val areBookingsBlocked: Boolean = false)

    class Employee(
        val id: Int = 0, val ldapEmployeeId: String = "", val name: String = "", val email: String = "",
        val departmentId: Int = 0, val domain: String = "", val username: String = "", val password: String = "",
        val title: String = "", var locationId: Int? = null, val managerId: Int? = null, var typeId: Int = 1,
        var roles: MutableList<Int> = mutableListOf(1), var facilityLocationIds: MutableList<Int> = mutableListOf(),
        var language: String = "en",
        /** Device tokens received at login and not yet dropped by logout. */
        val deviceTokens: MutableSet<String> = mutableSetOf()
    )

    /** type: 1 Available, 2 PermanentAssigned (fixed), 3 Unavailable, 4 Label, 5 Dedicated. */
    class Desk(
        val id: Int = 0, val deskName: String = "", var type: Int = 1, val code: String = "", var departmentId: Int = 0,
        val x: Float = 0f, val y: Float = 0f, val rotation: Int = 0, val width: Float = 120f, val height: Float = 80f
    )

    /** Walls, doors and windows are kept in the app's response shape. */
    class FloorPlan(
        val locationId: Int = 0, val width: Float = 1000f, val height: Float = 600f, val desks: List<Desk> = listOf(),
        val walls: JsonArray = JsonArray(), val doors: JsonArray = JsonArray(), val windows: JsonArray = JsonArray()
    )

    /** A booking holds one day (end = start); a permanent assignment runs to end, or on when end is null. */
    class Booking(
        val id: Int = 0, val deskId: Int = 0, val employeeId: Int = 0, val start: LocalDate = LocalDate.now(),
        var end: LocalDate? = null, val startHour: String = "00:00", val endHour: String = "23:59",
        var confirmed: Boolean = false, var canceled: Boolean = false, val permanent: Boolean = false
    )

    class Notification(
        var notificationId: Int = 0, val employeeId: Int = 0, val type: Int = 0, val message: String = "",
        val start: LocalDate? = null, val end: LocalDate? = null, val startTime: String = "", val endTime: String = "",
        var createdAt: String = "", val deskName: String = "", var isRead: Boolean = false, val bookingId: Int? = null
    )
}
