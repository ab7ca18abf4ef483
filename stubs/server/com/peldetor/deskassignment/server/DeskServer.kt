/*
 * A small working replacement of the company's desk REST server, for the tests and the start: the
 * endpoints of network/ApiService.kt under {root}DeskAssignment/api/, the user guide at
 * {root}app/UserGuide.pdf and a plain placeholder PNG for every country's and city's imageUrl under
 * {root}DeskAssignment. Written from the app's callers; every answer is computed from the request
 * and the in-memory DeskState seeded from seed.json. It binds the loopback address only.
 */
package com.peldetor.deskassignment.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.peldetor.deskassignment.server.DeskState.Booking
import com.peldetor.deskassignment.server.DeskState.Desk
import com.peldetor.deskassignment.server.DeskState.Employee
import com.peldetor.deskassignment.server.DeskState.FloorPlan
import com.peldetor.deskassignment.server.DeskState.Notification
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object DeskServer {
    /** Lifetime of the access tokens issued from now on; a negative value issues expired ones. */
    @Volatile var tokenLifetimeSeconds = 3600L

    /** The whole state, for tests to read; replaced by start and reset. */
    lateinit var state: DeskState
        private set

    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    private val gson = Gson()
    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private const val API = "/DeskAssignment/api/"

    private class Fail(val code: Int, message: String) : Exception(message)

    /** Starts on the port (0 picks a free one) with freshly seeded state; returns the root URL. */
    @Synchronized
    fun start(port: Int = 0): String {
        stop()
        reset()
        val address = InetAddress.getLoopbackAddress()
        val http = HttpServer.create(InetSocketAddress(address, port), 0)
        http.createContext("/") { handle(it) }
        pool = Executors.newFixedThreadPool(4) { Thread(it, "desk-server").apply { isDaemon = true } }
        http.executor = pool
        http.start()
        server = http
        return "http://${address.hostAddress}:${http.address.port}/"
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
    }

    /** Reseeds the state from seed.json; tokens issued before no longer refresh. */
    @Synchronized
    fun reset() {
        val today = LocalDate.now()
        val seedGson = GsonBuilder().registerTypeAdapter(LocalDate::class.java, JsonDeserializer<LocalDate> { json, _, _ ->
            today.plusDays(json.asLong)
        }).create()
        val text = DeskServer::class.java.getResource("/seed.json")!!.readText()
        state = seedGson.fromJson(text, DeskState::class.java).apply {
            bookings.filter { !it.permanent }.forEach { it.end = it.start }
            notifications.forEachIndexed { i, n ->
                n.notificationId = i + 1
                n.createdAt = created(LocalDateTime.now().minusHours((notifications.size - i).toLong()))
            }
        }
    }

    // ---- HTTP ----

    private fun handle(ex: HttpExchange) {
        var code = 200
        var type = "application/json; charset=utf-8"
        val bytes: ByteArray? = try {
            val path = ex.requestURI.path
            when {
                path.startsWith(API) -> synchronized(this) { route(ex, path.removePrefix(API).trimEnd('/')) }?.let { gson.toJson(it).toByteArray() }
                ex.requestMethod == "GET" && path == "/app/UserGuide.pdf" -> { type = "application/pdf"; file("/UserGuide.pdf") }
                ex.requestMethod == "GET" && path.startsWith("/DeskAssignment/") && path.removePrefix("/DeskAssignment") in images() -> { type = "image/png"; file("/placeholder.png") }
                else -> throw Fail(404, "Not found")
            }
        } catch (e: Exception) {
            code = (e as? Fail)?.code ?: 400
            gson.toJson(mapOf("StatusCode" to code, "Message" to (e.message ?: "Bad request"))).toByteArray()
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, bytes?.size?.toLong() ?: -1L)
        bytes?.let { ex.responseBody.write(it) }
        ex.close()
    }

    private fun file(name: String) = DeskServer::class.java.getResource(name)!!.readBytes()

    private fun images() = state.countries.flatMap { c -> c.cities.map { it.imageUrl } + c.imageUrl }

    /** Answers one API call; null means 200 with no body. */
    private fun route(ex: HttpExchange, path: String): Any? {
        val method = ex.requestMethod
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val parts = it.split('=', limit = 2)
            URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
        }
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val segments = path.split('/')
        val ids = segments.mapNotNull { it.toIntOrNull() }
        val key = "$method " + segments.joinToString("/") { if (it.toIntOrNull() != null) "{}" else it }
        if (key == "POST token") return login(body)
        if (key == "POST token/refresh") return refresh(body)
        val me = caller(ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")) ?: throw Fail(401, "Unauthorized")
        if (method == "GET" && segments.size == 4 && segments[1] == "GetMyBookedDesks") {
            return myBookings(me, day(segments[2]), day(segments[3]))
        }
        return when (key) {
            "POST logout" -> logout(me, body)
            "POST bookings/BookDesk/{}" -> book(me, desk(ids[0]), body)
            "POST bookings/FeelLucky" -> feelLucky(me, body)
            "DELETE bookings/release/{}" -> release(me, ids[0])
            "POST bookings/AssignDesk/{}" -> assign(me, desk(ids[0]), body)
            "DELETE bookings/unassign/{}" -> unassign(me, ids[0])
            "POST bookings/SeeFloorPlan" -> me.locationId.let { loc ->
                val dates = body.getAsJsonArray("dateList").map { day(it.asString) }
                plan(loc ?: throw Fail(404, "Choose your location first"), dates, span(body.str("startHour"), body.str("endHour")), me)
            }
            "GET bookings/GetDays" -> days(me, span(query["StartHour"], query["EndHour"]))
            "PUT bookings/confirm" -> confirm(me, body.get("bookingId").asInt, body.str("deskCode").orEmpty())
            "GET bookings/checkConfirmInterval" -> confirmWindow(ownBooking(me, query["bookingId"]!!.toInt()))
            "GET dashboard/{}" -> dashboard(me, ids[0])
            "GET floorplans/SeeFloorPlan" -> {
                val loc = query["locationId"]?.toInt() ?: me.locationId ?: throw Fail(404, "Choose your location first")
                plan(loc, listOf(LocalDate.now()), nowSpan(), me)
            }
            "POST floorplans" -> suggestions(me, body.str("search").orEmpty().trim().lowercase())
            "POST floorplans/GetSearchResults" -> searchResults(me, body)
            "PUT desks/changedesktype" -> changeDeskType(me, body)
            "GET desks/{}" -> deskDetails(desk(ids[0]), dateTime(query["startDate"]).toLocalDate(), dateTime(query["endDate"]).toLocalDate())
            "GET employees" -> page(state.employees, query["PageNumber"]!!.toInt() - 1, query["PageSize"]!!.toInt()).map { employee(it) }
            "GET employees/{}" -> employee(person(ids[0]))
            "GET employees/GetMyBookedDesksHistory" -> history(me, query["skip"]!!.toInt(), query["limit"]!!.toInt(), query["sort"])
            "GET employees/GetTodayBookings" -> active().filter { it.employeeId == me.id && !it.permanent && it.start == LocalDate.now() }.map { myBooking(it) }
            "GET employees/LightSearch" -> lightSearch(query["Search"].orEmpty().trim().lowercase(), query["NoOfResults"]?.toInt() ?: 10)
            "GET employees/myteam" -> team(me).filter { e -> query["typeId"]?.let { e.typeId == it.toInt() } ?: true }.map { employee(it) }
            "PUT employees/myteam" -> changeTeamMember(me, body)
            "PUT employees/ChangeLanguage" -> { me.language = body.str("languageCode")?.takeIf { it.isNotBlank() } ?: throw Fail(400, "No language given"); null }
            "PUT employees/ChangeLocation" -> { me.locationId = location(body.get("locationId").asInt).third.id; null }
            "POST employees/AddRoles" -> addRoles(me, body)
            "GET settings" -> state.settings
            "PUT settings" -> updateSettings(me, body)
            "GET locations" -> state.countries
            "GET departments/GetAll" -> state.departments
            "GET notifications/GetNotifications" -> notifications(me, query["PageNumber"]!!.toInt(), query["PageSize"]!!.toInt())
            "PATCH notifications/MarkAsRead/{}" -> {
                (state.notifications.find { it.notificationId == ids[0] && it.employeeId == me.id } ?: throw Fail(404, "Notification not found")).isRead = true
                null
            }
            "PATCH notifications/MarkAllAsRead" -> { state.notifications.filter { it.employeeId == me.id }.forEach { it.isRead = true }; null }
            else -> throw Fail(404, "Not found")
        }
    }

    // ---- sign in ----

    private fun login(body: JsonObject): Any {
        val user = state.employees.find {
            it.domain.equals(body.str("domain")?.trim(), true) && it.username.equals(body.str("username")?.trim(), true) && it.password == body.str("password")
        } ?: throw Fail(400, "Wrong domain, username or password")
        body.str("deviceToken")?.takeIf { it.isNotBlank() }?.let { user.deviceTokens.add(it) }
        return tokens(user)
    }

    private fun refresh(body: JsonObject): Any {
        val id = body.str("refreshToken")?.let { state.refreshTokens.remove(it) } ?: throw Fail(401, "Session expired")
        val claimed = body.str("accessToken")?.let { claims(it) }?.get("nameid")?.asString
        if (claimed != null && claimed != id.toString()) throw Fail(401, "Session expired")
        return tokens(person(id))
    }

    private fun logout(me: Employee, body: JsonObject): Any? {
        body.str("deviceToken")?.let { me.deviceTokens.remove(it) }
        state.refreshTokens.values.removeAll { it == me.id }
        return null
    }

    private fun tokens(user: Employee): Any {
        val now = System.currentTimeMillis() / 1000
        val payload = mapOf("nameid" to user.id.toString(), "role" to user.roles.map { state.roles[it] }, "exp" to now + tokenLifetimeSeconds, "nbf" to now, "iat" to now)
        val unsigned = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." + b64(gson.toJson(payload).toByteArray())
        val refresh = UUID.randomUUID().toString()
        state.refreshTokens[refresh] = user.id
        return mapOf("tokenType" to "Bearer", "accessToken" to "$unsigned.${sign(unsigned)}", "refreshToken" to refresh)
    }

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun sign(text: String) = b64(Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(text.toByteArray()))

    /** The payload of a token this server signed, expired or not. */
    private fun claims(token: String): JsonObject? {
        val parts = token.split('.')
        if (parts.size != 3 || sign(parts[0] + "." + parts[1]) != parts[2]) return null
        return runCatching { JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1]))).asJsonObject }.getOrNull()
    }

    private fun caller(token: String?): Employee? {
        val claims = token?.let { claims(it) } ?: return null
        if (claims.get("exp").asLong <= System.currentTimeMillis() / 1000) return null
        return state.employees.find { it.id.toString() == claims.get("nameid").asString }
    }

    // ---- bookings ----

    private fun book(me: Employee, desk: Pair<Desk, FloorPlan>, body: JsonObject): Any? {
        val (dates, span) = bookingRequest(me, desk.second.locationId, body)
        if (desk.first.type != 1) throw Fail(400, "Desk ${desk.first.deskName} can't be booked")
        dates.find { date -> taken(desk.first, date, span) }?.let { throw Fail(400, "Desk ${desk.first.deskName} is already booked on $it") }
        dates.forEach { createBooking(me, desk.first, it, span) }
        return null
    }

    private fun feelLucky(me: Employee, body: JsonObject): Any? {
        val plan = floorPlan(me.locationId ?: throw Fail(404, "Choose your location first"))
        val (dates, span) = bookingRequest(me, plan.locationId, body)
        val desk = plan.desks.find { d -> d.type == 1 && dates.none { taken(d, it, span) } } ?: throw Fail(400, "No desk is free for all the days you picked")
        dates.forEach { createBooking(me, desk, it, span) }
        return null
    }

    /** Checks what any booking request must meet and answers its dates and minutes. */
    private fun bookingRequest(me: Employee, locationId: Int, body: JsonObject): Pair<List<LocalDate>, Pair<Int, Int>> {
        if (location(locationId).third.areBookingsBlocked) throw Fail(400, "Bookings are blocked on this floor")
        val dates = body.getAsJsonArray("dateList").map { day(it.asString) }.distinct().sorted()
        val span = span(body.str("startHour"), body.str("endHour"))
        val today = LocalDate.now()
        val maxDays = setting("MaxRezervationDaysCount")
        if (dates.isEmpty()) throw Fail(400, "Pick at least one day")
        if (dates.size > maxDays) throw Fail(400, "You can book at most $maxDays days at once")
        if (dates.first() < today || dates.last() >= today.plusDays(setting("MaxAdvanceBookingDays").toLong())) {
            throw Fail(400, "You can book from today up to ${setting("MaxAdvanceBookingDays")} days ahead")
        }
        val mine = bookedDays(me)
        // Facility Admins and Admins are exempt from the per-day and per-week limits, as in the app's time wizard.
        if (me.roles.none { it == 3 || it == 4 }) {
            dates.find { it in mine }?.let { throw Fail(400, "You already have a booking on $it") }
            dates.find { d -> (mine + dates).count { sameWeek(it, d) } > maxDays }?.let { throw Fail(400, "You can book at most $maxDays days in the week of $it") }
        }
        return dates to span
    }

    private fun createBooking(me: Employee, desk: Desk, date: LocalDate, span: Pair<Int, Int>) {
        val booking = Booking(nextId(state.bookings.map { it.id }), desk.id, me.id, date, date, hhmm(span.first), hhmm(span.second % 1440))
        state.bookings.add(booking)
        notify(booking, 7, "Please confirm your booking of desk ${desk.deskName} when you arrive.")
    }

    private fun release(me: Employee, bookingId: Int): Any? {
        val booking = active().find { it.id == bookingId && !it.permanent } ?: throw Fail(404, "Booking not found")
        if (booking.employeeId != me.id && 4 !in me.roles) throw Fail(403, "You can't release another person's booking")
        booking.canceled = true
        notify(booking, 2, "Your booking of desk ${desk(booking.deskId).first.deskName} was released.")
        return null
    }

    private fun ownBooking(me: Employee, bookingId: Int) =
        active().find { it.id == bookingId && it.employeeId == me.id && !it.permanent } ?: throw Fail(404, "Booking not found")

    /** Confirming opens HoursToConfirmBooking hours before the booking starts and closes at its end. */
    private fun confirmWindow(booking: Booking): Any {
        val start = booking.start.atStartOfDay().plusMinutes(minutes(booking.startHour).toLong())
        val opens = start.minusHours(setting("HoursToConfirmBooking").toLong())
        val closes = booking.start.atStartOfDay().plusMinutes(span(booking.startHour, booking.endHour).second.toLong())
        val now = LocalDateTime.now()
        if (now < opens || now >= closes) {
            throw Fail(400, "You can occupy desk ${desk(booking.deskId).first.deskName} from ${stamp(opens).replace('T', ' ').dropLast(3)} to ${stamp(closes).replace('T', ' ').dropLast(3)}")
        }
        return mapOf("status" to true)
    }

    private fun confirm(me: Employee, bookingId: Int, code: String): Any? {
        val booking = ownBooking(me, bookingId)
        val desk = desk(booking.deskId).first
        if (booking.confirmed) throw Fail(400, "This booking is already confirmed")
        if (booking.start != LocalDate.now()) throw Fail(400, "Only today's booking can be confirmed")
        if (code.isBlank() || !code.trim().equals(desk.code, true)) throw Fail(400, "This code doesn't belong to desk ${desk.deskName}")
        booking.confirmed = true
        notify(booking, 5, "Your booking of desk ${desk.deskName} is confirmed.")
        return null
    }

    private fun assign(me: Employee, desk: Pair<Desk, FloorPlan>, body: JsonObject): Any? {
        val employee = person(body.get("employeeId").asInt)
        if (4 !in me.roles && (2 !in me.roles || employee.managerId != me.id)) throw Fail(403, "You can assign desks only to your team")
        if (desk.first.type != 2) throw Fail(400, "Desk ${desk.first.deskName} is not a fixed desk")
        val start = day(body.str("startDate"))
        val end = body.str("endDate")?.let { day(it) }
        if (end != null && end < start) throw Fail(400, "The end date is before the start date")
        val span = span(body.str("startHour"), body.str("endHour"))
        val clash = active().any { b -> b.deskId == desk.first.id && during(b, start, end) && overlap(span(b.startHour, b.endHour), span) }
        if (clash) throw Fail(400, "Desk ${desk.first.deskName} is already assigned in that interval")
        val booking = Booking(nextId(state.bookings.map { it.id }), desk.first.id, employee.id, start, end, hhmm(span.first), hhmm(span.second % 1440), permanent = true)
        state.bookings.add(booking)
        notify(booking, 3, "Desk ${desk.first.deskName} was assigned to you.")
        return null
    }

    private fun unassign(me: Employee, bookingId: Int): Any? {
        if (me.roles.none { it == 2 || it == 4 }) throw Fail(403, "Only a team lead or an admin can unassign a desk")
        val booking = active().find { it.id == bookingId && it.permanent } ?: throw Fail(404, "Assignment not found")
        booking.canceled = true
        notify(booking, 4, "Desk ${desk(booking.deskId).first.deskName} is no longer assigned to you.")
        return null
    }

    private fun days(me: Employee, span: Pair<Int, Int>): Any {
        val mine = bookedDays(me)
        val blocked = me.locationId?.let { location(it).third.areBookingsBlocked } ?: true
        val today = LocalDate.now()
        return (0 until setting("MaxAdvanceBookingDays")).map { today.plusDays(it.toLong()) }.map { d ->
            mapOf(
                "day" to stamp(d.atStartOfDay()),
                "isAvailable" to (!blocked && floorPlan(me.locationId!!).desks.any { it.type == 1 && !taken(it, d, span) }),
                "isWeekend" to (d.dayOfWeek == DayOfWeek.SATURDAY || d.dayOfWeek == DayOfWeek.SUNDAY),
                "exeededMaxNrOfDaysPerWeek" to (d !in mine && mine.count { sameWeek(it, d) } >= setting("MaxRezervationDaysCount")),
                "excededMaxNrOfBookingsPerDay" to (d in mine)
            )
        }
    }

    private fun myBookings(me: Employee, from: LocalDate, to: LocalDate) =
        active().filter { it.employeeId == me.id && during(it, from, to) }.sortedBy { it.start }.map { myBooking(it) }

    /** Bookings that started before today; sort "asc" (or "+...") is oldest first, anything else newest first. */
    private fun history(me: Employee, skip: Int, limit: Int, sort: String?): Any {
        val past = state.bookings.filter { it.employeeId == me.id && !it.permanent && it.start < LocalDate.now() }.sortedBy { it.start }
        val ordered = if (sort.orEmpty().lowercase().let { it.startsWith("asc") || it.startsWith("+") }) past else past.reversed()
        return mapOf("items" to ordered.drop(skip).take(limit).map { myBooking(it) }, "pageIndex" to if (limit > 0) skip / limit else 0, "pageSize" to limit, "totalCount" to past.size)
    }

    private fun myBooking(b: Booking): Any {
        val (desk, plan) = desk(b.deskId)
        return mapOf(
            "id" to b.id, "deskName" to desk.deskName, "startDate" to stamp(b.start.atStartOfDay()), "endDate" to (b.end?.let { stamp(it.atStartOfDay()) } ?: ""),
            "startHour" to b.startHour, "endHour" to b.endHour, "deskId" to desk.id, "locationId" to plan.locationId, "confirmed" to b.confirmed,
            "locationName" to locationName(plan.locationId), "isPermanentAssign" to b.permanent
        )
    }

    // ---- floor plans and desks ----

    private fun plan(locationId: Int, dates: List<LocalDate>, span: Pair<Int, Int>, me: Employee): Any {
        val plan = floorPlan(locationId)
        val desks = plan.desks.map { d ->
            val status = when (d.type) {
                2 -> "PermanentAssigned"
                3 -> "Unavailable"
                4 -> "Label"
                5 -> "Dedicated"
                else -> active().find { b -> b.deskId == d.id && dates.any { covers(b, it, span) } }?.let { if (it.employeeId == me.id) "Mine" else "Booked" } ?: "Available"
            }
            mapOf(
                "id" to d.id, "size" to mapOf("width" to d.width, "height" to d.height), "position" to mapOf("x" to d.x, "y" to d.y, "rotation" to d.rotation),
                "status" to status, "deskName" to d.deskName, "departmentId" to d.departmentId
            )
        }
        return mapOf("id" to "$locationId", "width" to plan.width, "height" to plan.height, "floorDesks" to desks, "floorWalls" to plan.walls, "floorDoors" to plan.doors, "floorWindows" to plan.windows)
    }

    private fun deskDetails(desk: Pair<Desk, FloorPlan>, from: LocalDate, to: LocalDate): Any {
        val bookings = active().filter { it.deskId == desk.first.id && during(it, from, to) }.sortedBy { it.start }.map { b ->
            val employee = person(b.employeeId)
            mapOf(
                "id" to b.id, "startDate" to stamp(b.start.atStartOfDay()), "endDate" to (b.end?.let { stamp(it.atStartOfDay()) } ?: ""),
                "startHour" to b.startHour, "endHour" to b.endHour, "floorDeskId" to b.deskId, "canceled" to b.canceled, "confirmed" to b.confirmed,
                "isPermanentAssign" to b.permanent, "employeeName" to employee.name, "employeeDepartment" to departmentName(employee.departmentId)
            )
        }
        val type = listOf("Flexible", "Fixed", "Unavailable", "Label", "Dedicated")[desk.first.type - 1]
        return mapOf("id" to desk.first.id, "deskType" to type, "floorPlanId" to desk.second.locationId, "deskBookings" to bookings)
    }

    /** A desk with bookings ahead changes only when forced, and those bookings are then cancelled. */
    private fun changeDeskType(me: Employee, body: JsonObject): Any {
        val (desk, plan) = desk(body.get("deskId").asInt)
        if (3 !in me.roles || plan.locationId !in me.facilityLocationIds) throw Fail(403, "Only the floor's facility admin can change its desks")
        val type = body.get("deskType").asInt
        if (type !in 1..5) throw Fail(400, "Unknown desk type $type")
        val department = (body.get("departmentName") ?: body.get("departmentId"))?.takeUnless { it.isJsonNull }?.asString?.trim()
            ?.let { d -> state.departments.find { it.name.equals(d, true) || it.departmentId.toString() == d } }
        if (type == 5 && department == null) throw Fail(400, "A dedicated desk needs a department")
        val ahead = active().filter { it.deskId == desk.id && (it.end ?: LocalDate.MAX) >= LocalDate.now() }
        if (ahead.isNotEmpty() && body.get("force")?.asBoolean != true) {
            return mapOf("success" to false, "message" to "Desk ${desk.deskName} has ${ahead.size} booking(s) ahead. Change it anyway and cancel them?")
        }
        ahead.forEach { it.canceled = true; notify(it, 2, "Your booking of desk ${desk.deskName} was cancelled because the desk changed.") }
        desk.type = type
        department?.let { desk.departmentId = it.departmentId }
        return mapOf("success" to true, "message" to "Desk ${desk.deskName} changed")
    }

    private fun suggestions(me: Employee, search: String): Any {
        val desks = me.locationId?.let { floorPlan(it).desks }.orEmpty()
        return mapOf(
            "employees" to state.employees.filter { it.name.lowercase().contains(search) }.take(10).map { it.name },
            "floorDesks" to desks.filter { it.type != 4 && (it.deskName.lowercase().contains(search) || it.id.toString() == search) }.take(10).map { it.id },
            "departments" to state.departments.filter { it.name.lowercase().contains(search) }.take(10).map { it.name }
        )
    }

    /** Ids of the caller's floor's desks that match the desk, are used by the employee, or belong to the department. */
    private fun searchResults(me: Employee, body: JsonObject): Any {
        val text = body.str("searchText").orEmpty().trim()
        val desks = me.locationId?.let { floorPlan(it).desks }.orEmpty()
        val dates = body.getAsJsonArray("dateList").map { day(it.asString) }
        val span = span(body.str("startHour"), body.str("endHour"))
        val usedBy = { people: List<Employee> ->
            active().filter { b -> people.any { it.id == b.employeeId } && dates.any { covers(b, it, span) } }.map { it.deskId }
        }
        val ids = when (body.str("category")) {
            "desk" -> desks.filter { it.id.toString() == text || it.deskName.equals(text, true) }.map { it.id }
            "employee" -> usedBy(state.employees.filter { it.name.equals(text, true) })
            "department" -> state.departments.find { it.name.equals(text, true) }?.let { dep ->
                desks.filter { it.departmentId == dep.departmentId }.map { it.id } + usedBy(state.employees.filter { it.departmentId == dep.departmentId })
            }.orEmpty()
            else -> throw Fail(400, "Unknown category")
        }
        return ids.distinct().filter { id -> desks.any { it.id == id } }
    }

    // ---- people, places, settings and notifications ----

    private fun employee(e: Employee): Any = mapOf(
        "id" to e.id, "ldapEmployeeId" to e.ldapEmployeeId, "name" to e.name, "email" to e.email, "departament" to departmentName(e.departmentId),
        "username" to e.username, "title" to e.title, "locationId" to e.locationId, "locationName" to e.locationId?.let { locationName(it) },
        "managerName" to (state.employees.find { it.id == e.managerId }?.name ?: ""), "typeId" to e.typeId,
        "roles" to e.roles.map { mapOf("roleId" to it, "employeeId" to e.id, "name" to state.roles[it], "locationIds" to if (it == 3) e.facilityLocationIds else listOf()) }
    )

    private fun lightSearch(search: String, count: Int) =
        state.employees.filter { it.name.lowercase().contains(search) || it.username.lowercase().contains(search) }.take(count)
            .map { mapOf("id" to it.id, "name" to it.name, "department" to departmentName(it.departmentId)) }

    private fun team(me: Employee) = state.employees.filter { it.managerId == me.id }

    private fun changeTeamMember(me: Employee, body: JsonObject): Any? {
        val member = team(me).find { it.id == body.get("employeeId").asInt } ?: throw Fail(403, "This person is not in your team")
        body.get("typeId")?.takeUnless { it.isJsonNull }?.asInt?.let { if (it !in 1..2) throw Fail(400, "Unknown type $it"); member.typeId = it }
        body.get("locationId")?.takeUnless { it.isJsonNull }?.asInt?.let { member.locationId = location(it).third.id }
        return null
    }

    /** Sets the Admin (4) and Facility Admin (3) roles to those sent; a new facility admin gets their own floor. */
    private fun addRoles(me: Employee, body: JsonObject): Any? {
        if (4 !in me.roles) throw Fail(403, "Only an admin can change roles")
        val employee = person(body.get("employeeId").asInt)
        val sent = body.getAsJsonArray("roles").map { it.asInt }.filter { it == 3 || it == 4 }
        employee.roles = (employee.roles.filter { it != 3 && it != 4 } + sent).distinct().sorted().toMutableList()
        if (3 !in sent) employee.facilityLocationIds.clear()
        else if (employee.facilityLocationIds.isEmpty()) employee.locationId?.let { employee.facilityLocationIds.add(it) }
        return null
    }

    private fun updateSettings(me: Employee, body: JsonObject): Any? {
        if (4 !in me.roles) throw Fail(403, "Only an admin can change the settings")
        val values = state.settings.keys.associateWith { body.str(it) }.filterValues { it != null }
        if (values.values.any { it!!.toIntOrNull()?.takeIf { n -> n >= 0 } == null }) throw Fail(400, "Settings must be whole numbers")
        values.forEach { (k, v) -> state.settings[k] = v!! }
        return null
    }

    private fun dashboard(me: Employee, locationId: Int): Any {
        val (country, city, location) = location(locationId)
        val today = LocalDate.now()
        val span = nowSpan()
        val desks = floorPlan(locationId).desks
        return mapOf(
            "city" to city.name, "location" to location.name,
            "freeDesks" to desks.count { it.type == 1 && !taken(it, today, span) },
            "peopleOnSite" to active().filter { b -> b.confirmed && desks.any { it.id == b.deskId } && covers(b, today, span) }.map { it.employeeId }.distinct().size,
            "countryId" to country.id, "cityId" to city.id,
            "unreadNotifications" to state.notifications.count { it.employeeId == me.id && !it.isRead }
        )
    }

    /** Pages count from 0, newest first. */
    private fun notifications(me: Employee, pageNumber: Int, pageSize: Int): Any {
        val mine = state.notifications.filter { it.employeeId == me.id }.sortedByDescending { it.notificationId }
        val items = page(mine, pageNumber, pageSize).map { n ->
            mapOf(
                "notificationId" to n.notificationId, "employeeId" to n.employeeId, "type" to n.type, "message" to n.message,
                "startDate" to (n.start?.let { stamp(it.atStartOfDay()) } ?: ""), "endDate" to (n.end?.let { stamp(it.atStartOfDay()) } ?: ""),
                "startTime" to n.startTime, "endTime" to n.endTime, "createdAt" to n.createdAt, "deskName" to n.deskName, "isRead" to n.isRead, "bookingId" to n.bookingId
            )
        }
        return mapOf("itemsCount" to mine.size, "totalPages" to (mine.size + pageSize - 1) / maxOf(pageSize, 1), "unreadNotifications" to mine.count { !it.isRead }, "notifications" to items)
    }

    private fun notify(b: Booking, type: Int, message: String) {
        state.notifications.add(Notification(
            nextId(state.notifications.map { it.notificationId }), b.employeeId, type, message, b.start, b.end,
            b.startHour, b.endHour, created(LocalDateTime.now()), desk(b.deskId).first.deskName, false, b.id
        ))
    }

    // ---- lookups and helpers ----

    private fun active() = state.bookings.filter { !it.canceled }

    private fun bookedDays(me: Employee) = active().filter { it.employeeId == me.id && !it.permanent }.map { it.start }.toSet()

    private fun person(id: Int) = state.employees.find { it.id == id } ?: throw Fail(404, "Employee $id not found")

    private fun desk(id: Int): Pair<Desk, FloorPlan> =
        state.floorPlans.firstNotNullOfOrNull { p -> p.desks.find { it.id == id }?.let { it to p } } ?: throw Fail(404, "Desk $id not found")

    private fun floorPlan(locationId: Int) = state.floorPlans.find { it.locationId == locationId } ?: FloorPlan(location(locationId).third.id)

    private fun location(id: Int) = state.countries.flatMap { country -> country.cities.flatMap { city -> city.locations.map { Triple(country, city, it) } } }
        .find { it.third.id == id } ?: throw Fail(404, "Location $id not found")

    private fun locationName(id: Int) = location(id).let { "${it.second.name}, ${it.third.name}" }

    private fun departmentName(id: Int) = state.departments.find { it.departmentId == id }?.name ?: ""

    private fun setting(key: String) = state.settings[key]?.toIntOrNull() ?: 0

    private fun <T> page(items: List<T>, index: Int, size: Int) = items.drop(maxOf(index, 0) * size).take(size)

    private fun nextId(ids: List<Int>) = (ids.maxOrNull() ?: 0) + 1

    private fun taken(desk: Desk, date: LocalDate, span: Pair<Int, Int>) = active().any { it.deskId == desk.id && covers(it, date, span) }

    /** Callers pass active bookings only. */
    private fun covers(b: Booking, date: LocalDate, span: Pair<Int, Int>) = during(b, date, date) && overlap(span(b.startHour, b.endHour), span)

    /** Whether the booking's days meet from..to; a null end (a permanent assignment's) runs on. */
    private fun during(b: Booking, from: LocalDate, to: LocalDate?) = b.start <= (to ?: LocalDate.MAX) && from <= (b.end ?: LocalDate.MAX)

    private fun overlap(a: Pair<Int, Int>, b: Pair<Int, Int>) = a.first < b.second && b.first < a.second

    private fun sameWeek(a: LocalDate, b: LocalDate) = a.with(DayOfWeek.MONDAY) == b.with(DayOfWeek.MONDAY)

    /** Minutes of the day from "H:mm" (the app sends "9:00" as well as "09:00"). */
    private fun minutes(hour: String?): Int = hour!!.trim().split(':').let { it[0].toInt() * 60 + it.getOrElse(1) { "0" }.toInt() }

    /** Start and end minutes; an end not after the start runs into the next day. */
    private fun span(start: String?, end: String?): Pair<Int, Int> {
        val s = minutes(start ?: throw Fail(400, "No start hour"))
        val e = minutes(end ?: throw Fail(400, "No end hour"))
        return s to if (e <= s) e + 1440 else e
    }

    /** The minute now, as the span the dashboard and the floor plan of "now" look at. */
    private fun nowSpan(): Pair<Int, Int> = LocalDateTime.now().let { it.hour * 60 + it.minute }.let { it to it + 1 }

    private fun hhmm(minutes: Int) = "%02d:%02d".format(minutes / 60, minutes % 60)

    private fun stamp(t: LocalDateTime): String = t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))

    /** A notification's createdAt has seven fraction digits, as the app's list parses it. */
    private fun created(t: LocalDateTime): String = t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS"))

    /** The day of "yyyy-MM-dd..." (with or without a time, milliseconds or zone). */
    private fun day(text: String?): LocalDate = LocalDate.parse(text!!.trim().take(10))

    private fun dateTime(text: String?): LocalDateTime =
        if (text!!.length >= 19) LocalDateTime.parse(text.take(19)) else day(text).atStartOfDay()

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
}
