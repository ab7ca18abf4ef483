/*
 * Drives the dashboard screen: a welcome title, a two-column grid of action cards, and location,
 * desk and people cards built from the cached location model. A tap on a card records the action
 * in the shared selectedAction and starts a request on one of the singleton managers. The reply
 * comes back through callbacks that onResume installs and onPause clears, and these branch on
 * selectedAction to navigate, show a toast or show a dialog. selectedAction also acts as a lock:
 * cards only react while it is None, and paths that stay on the dashboard set it back to None.
 * Booking a desk chains three steps: settings, then locations, then navigation.
 */
package com.peldetor.deskassignment.features.dashboard

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.peldetor.deskassignment.LoginActivity
import com.peldetor.deskassignment.MainActivity
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.features.notifications.NotificationsViewModel
import com.peldetor.deskassignment.managers.BookingManager
import com.peldetor.deskassignment.managers.EmployeeManager
import com.peldetor.deskassignment.managers.ErrorManager
import com.peldetor.deskassignment.managers.LocationManager
import com.peldetor.deskassignment.managers.NotificationsManager
import com.peldetor.deskassignment.managers.SettingsManager
import com.peldetor.deskassignment.managers.UserManager
import com.peldetor.deskassignment.models.DashboardActions
import com.peldetor.deskassignment.models.LocationInfoModel
import com.peldetor.deskassignment.models.MenuItem
import com.peldetor.deskassignment.network.responses.MyBookedDesksResponse
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_dashboard.*
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Keeps no state of its own apart from the two view models; everything else lives in the managers
 * and the companion.
 */
class DashboardFragment : Fragment() {


    /**
     * Activity-scoped, so fragments in the same activity share it.
     */
    private lateinit var viewModel: SharedViewModel
    /**
     * Activity-scoped; the badge count and notification list written here are read by other
     * holders of the same activity.
     */
    private lateinit var notifViewModel: NotificationsViewModel

    companion object {
         /**
          * Lives in the companion, so it outlives this fragment and any recreated instance. For
          * example, after navigating with MyBookedDesks it stays set until refreshUI on the next
          * resume clears it.
          */
         var selectedAction = DashboardActions.None
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProviders.of(requireActivity()).get(SharedViewModel::class.java)

        // Observed with the fragment's lifecycle. LiveData sends its latest value each time the
        // fragment becomes active, so a result can toast again on return.
        viewModel.bookingResult.observe(this) {
            Toast.makeText(context, viewModel.bookingResult.value, Toast.LENGTH_SHORT).show()
        }
        notifViewModel = ViewModelProviders.of(requireActivity()).get(NotificationsViewModel::class.java)
        // Needed so onOptionsItemSelected receives the language menu item.
        setHasOptionsMenu(true)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dashboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
         // Runs only after inflation, because the synthetic view references in initView need the
         // fragment's view.
         initView()
    }

    override fun onResume() {
        super.onResume()

        // Every failed request ends here. It stops both spinners and clears the lock so the cards
        // can be tapped again.
        ErrorManager.onErrorResponse = {
            dashboardSwipeRefresh.isRefreshing = false
            dashboardProgressBar.visibility = View.GONE
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            selectedAction = DashboardActions.None

        }
        // Answers both refreshUI and the employee reply. It caches the model in UserManager
        // because onLocationsResponse later matches its country, city and location ids against the
        // full list.
        LocationManager.onLocationInfoResponse = {

            it.let {

                notifViewModel.notifBadgeValue.value = it.unreadNotifications
                setupStaticCards(it)
                dashboardSwipeRefresh.isRefreshing = false
                UserManager.currentLocationModel = it
            }
        }

        // Serves two actions: BookDesk, which arrives after settings, and ChangeLocation from the
        // city card. first() throws NoSuchElementException when no country or city id matches, so
        // the cached location model must be set and must appear in the list.
        LocationManager.onLocationsResponse = {
            val locationInfo = UserManager.currentLocationModel
            it.let {

                val countryModel = it.filter { locationInfo?.countryId == it.id }.first()

                val cityModel = countryModel.cities.filter { locationInfo?.cityId == it.id }.first()

                // Booking only proceeds if the current location is not blocked. Otherwise the lock
                // is released with a toast.
                if (selectedAction == DashboardActions.BookDesk) {
                    val locationModel =
                        cityModel.locations.filter { locationInfo?.locationId == it.id }.first()
                    if (!locationModel.areBookingsBlocked) {
                        dashboardProgressBar.visibility = View.GONE
                        val action =
                            DashboardFragmentDirections.actionNavigationDashboardToBookDeskFragment()
                        findNavController().navigate(action)
                    } else {
                        selectedAction = DashboardActions.None
                        dashboardProgressBar.visibility = View.GONE
                        Toast.makeText(
                            requireContext(),
                            resources.getString(R.string.settings_blocked_message),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {

                    // Any action other than BookDesk reaches here, which in practice is
                    // ChangeLocation. It passes the matched city and every country.
                    val action =
                        DashboardFragmentDirections.actionNavigationDashboardToSelectFloorFragment(
                            cityModel,
                            it.toTypedArray(),
                            false
                        )
                    findNavController().navigate(action)
                }
            }
        }

        // Opens the floor plan with only the response; the other two arguments are left null.
        BookingManager.onFloorPlanResponse = {
            val action = DashboardFragmentDirections
                .actionNavigationDashboardToFloorplan(it, null, null)
            findNavController().navigate(action)
            dashboardProgressBar.visibility = View.GONE
        }

        // Serves today's bookings (refresh, ReleaseDesk, ScanQR) and the longer range for
        // MyBookedDesks. sortByDate sorts the given list in place and returns it, so
        // unconfirmedBookings is filtered from an already date-ordered list.
        BookingManager.onMyBookedDesksResponse = {
            val sortedList = sortByDate(it)
            val convertedList = BookingManager.convertToMyBookingModel(requireContext(),sortedList)
            val unconfirmedBookings = it.filter { !it.confirmed }

            if(convertedList.isEmpty()||unconfirmedBookings.isEmpty()){
                // With no bookings, ScanQR and ReleaseDesk are both disabled. With bookings that
                // are all confirmed, only ScanQR is disabled; for example, two confirmed bookings
                // give disableDashboardButtons(false).
                disableDashboardButtons(convertedList.isEmpty())
            }

            if(selectedAction == DashboardActions.MyBookedDesks){
                // The lock stays MyBookedDesks after navigating and is only cleared by refreshUI
                // when the dashboard resumes.
                val action = DashboardFragmentDirections.actionNavigationDashboardToMyBookingsFragment(convertedList.toTypedArray())
                findNavController().navigate(action)
            }else if(selectedAction == DashboardActions.ReleaseDesk){
                val sortedList = sortByDate(it)
                if(sortedList.size>0){
                    // Only the earliest booking is offered for release.
                    showReleaseAlert(sortedList.first())
                }else{
                    Toast.makeText(context,resources.getString(R.string.my_bookings_no_data),Toast.LENGTH_SHORT).show()
                }

                dashboardProgressBar.visibility = View.GONE
                selectedAction = DashboardActions.None

            }else if(selectedAction == DashboardActions.ScanQR){

                val sortedList = sortByDate(unconfirmedBookings)
                if(sortedList.size>0){
                    // Scans for the earliest unconfirmed booking, passing its id and desk name.
                    val action = DashboardFragmentDirections.actionNavigationDashboardToMyScanQrCodeFragment(sortedList[0].id,sortedList[0].deskName)
                    findNavController().navigate(action)
                }else{
                    Toast.makeText(context,resources.getString(R.string.my_bookings_no_data),Toast.LENGTH_SHORT).show()
                    selectedAction = DashboardActions.None
                    dashboardProgressBar.visibility = View.GONE
                }

            }else{
                // Plain refreshes have selectedAction None and only need the spinner hidden.
                selectedAction = DashboardActions.None
                dashboardProgressBar.visibility = View.GONE
            }


        }

        // Reloads location info and today's bookings so the counts and the enabled buttons reflect
        // the release.
        BookingManager.onReleaseResponse = {
                Toast.makeText(context,R.string.my_bookings_deletion_success,Toast.LENGTH_SHORT).show()
                dashboardProgressBar.visibility = View.GONE
                refreshUI()
        }

        UserManager.onGetMyTeamResponse = {
            if(it.isEmpty()){
                Toast.makeText(context, getString(R.string.my_team_no_data), Toast.LENGTH_SHORT).show()
                dashboardProgressBar.visibility = View.GONE
                selectedAction = DashboardActions.None

            }else {
                val action =
                    DashboardFragmentDirections.actionNavigationDashboardToMyTeamFragment(it.toTypedArray())
                findNavController().navigate(action)
            }
        }

        // Settings are cached before branching. BookDesk keeps its spinner and chains to
        // getLocations, while Settings navigates. Any other action gets no reset here.
        SettingsManager.onGettingSettingsResponse = {
            UserManager.currentSettings = it
            if(selectedAction == DashboardActions.BookDesk)
                LocationManager.getLocations(requireContext())
            else if(selectedAction == DashboardActions.Settings){
                val action = DashboardFragmentDirections.actionNavigationDashboardToMySettingsFragment(it)
                findNavController().navigate(action)
            }
        }

        // Navigates with the employees returned for the UserRoles request.
        EmployeeManager.onEmployeesResponse = {
            val action = DashboardFragmentDirections.actionNavigationDashboardToMyUserRolesFragment(it.toTypedArray())
            findNavController().navigate(action)
            dashboardProgressBar.visibility = View.GONE
        }

        // Draws the static cards from the cached model at once, before the fresh location info
        // arrives.
        with(UserManager) {
            currentLocationModel?.let {
                setupStaticCards(it)
            }
        }
        // The employee reply from a swipe refresh only triggers another location info fetch.
        EmployeeManager.onEmployeeResponse = {
           LocationManager.getLocationInfo(requireContext())
        }

        // Cancels every queued and running call on the shared OkHttp client before navigating, so
        // pending dashboard replies are dropped.
        NotificationsManager.onGetNotifications = {
            notifViewModel.notifications.value = it
            dashboardProgressBar.visibility = View.GONE
            UserManager.apiClient.okHttpClient.dispatcher().cancelAll()
            val action = DashboardFragmentDirections.actionNavigationDashboardToNotificationFragment()
            findNavController().navigate(action)
        }


        // Cancels pending calls, removes the stored token and finishes the activity.
        UserManager.onLogoutResponse = {
            UserManager.apiClient.okHttpClient.dispatcher().cancelAll()
            UserManager.deleteToken(requireContext())
            requireActivity().finish()
        }


        // Stores the language, then restarts at LoginActivity. CLEAR_TASK together with NEW_TASK
        // empties the back stack.
        UserManager.onChangeLanguageResponse = {
            dashboardProgressBar.visibility = View.GONE
            UserManager.setLanguage(it, requireContext())
            val intent = Intent(activity, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }



        // A notification passed in through MainActivity takes priority over the normal refresh.
        // Only type "7" with a booking id that parses as Int leads anywhere. Both values are
        // cleared first so the next resume does not handle them again. An id that does not parse
        // leaves them set, and no refresh happens.
        if(MainActivity.getNotificationTypeId() != null && MainActivity.getBookingId() != null){
            when(MainActivity.getNotificationTypeId()){
                "7" -> {
                    MainActivity.getBookingId()?.let{
                        it.toIntOrNull()?.let {id ->
                            MainActivity.apply {
                                setNotificationTypeId(null)
                                setBookingId(null)
                            }
                            // No desk name is known here, so an empty one is passed.
                            val action = DashboardFragmentDirections.actionNavigationDashboardToMyScanQrCodeFragment(id,"")
                            findNavController().navigate(action)
                        }
                    }
                }
                else -> refreshUI()
            }

        }else{
            refreshUI()
        }
    }

    /**
     * The callbacks set in onResume are dropped, so a late response does not reach this fragment
     * once it has left the screen. The next resume sets them again and reloads the dashboard.
     */
    override fun onPause() {
        super.onPause()
        ErrorManager.onErrorResponse = null
        LocationManager.onLocationInfoResponse = null
        LocationManager.onLocationsResponse = null
        BookingManager.onFloorPlanResponse = null
        BookingManager.onMyBookedDesksResponse = null
        BookingManager.onReleaseResponse = null
        UserManager.onGetMyTeamResponse = null
        SettingsManager.onGettingSettingsResponse = null
        EmployeeManager.onEmployeesResponse = null
        EmployeeManager.onEmployeeResponse = null
        NotificationsManager.onGetNotifications = null
        UserManager.onLogoutResponse = null
        UserManager.onChangeLanguageResponse = null
    }

    /**
     * Rebuilds the menu from MenuItem.getUserMenuItems rather than editing the current cards. Each
     * call therefore starts from fresh items, with ScanQR always inactive and ReleaseDesk inactive
     * only when all is true.
     */
    private fun disableDashboardButtons(all:Boolean){

        val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerViewDashboard)
        // The cast throws if the view or its adapter is missing, so this must only run while the
        // view exists.
        val adapter = recyclerView?.adapter as DashboardRecyclerAdapter

        val dashboardMenuItems = MenuItem.getUserMenuItems(requireContext())

        dashboardMenuItems.forEach {
            if(it.action == DashboardActions.ScanQR){
                it.active = false
            }else if(it.action == DashboardActions.ReleaseDesk){
                if(all)
                it.active = false
            }
        }
        adapter.setCardList(dashboardMenuItems)
    }

    private fun initView() {


        val user = UserManager.currentUser
        // The bold span runs from the end of welcome_text to just before the "!". For example,
        // "Welcome" plus "Ana" gives "Welcome Ana!", length 12, and the span 7..11 covers " Ana".
        val welcomeText = SpannableStringBuilder("${getString(R.string.welcome_text)} ${user?.name}!")
        welcomeText.setSpan(
            StyleSpan(Typeface.BOLD),
            getString(R.string.welcome_text).length,
            welcomeText.length - 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        titleText.text = welcomeText


        recyclerViewDashboard.layoutManager = GridLayoutManager(activity, 2)
        recyclerViewDashboard.addItemDecoration(GridItemDecoration(50, 2))
        val adapter = DashboardRecyclerAdapter()
        recyclerViewDashboard.adapter = adapter

        adapter.setCardList(MenuItem.getUserMenuItems(requireContext()))


        // Taps are ignored while any action is in flight.
        adapter.onItemClick = {

            if(selectedAction == DashboardActions.None) {

                when (it.action) {

                    DashboardActions.FloorPlan -> {
                        selectedAction = DashboardActions.FloorPlan
                        dashboardProgressBar.visibility = View.VISIBLE
                        BookingManager.seeFloorPlanNow(requireContext())
                    }


                    DashboardActions.BookDesk -> {
                        selectedAction = DashboardActions.BookDesk
                        dashboardProgressBar.visibility = View.VISIBLE
                        SettingsManager.getSettings(requireContext())
                    }

                    DashboardActions.MyBookedDesks -> {
                        selectedAction = DashboardActions.MyBookedDesks
                        dashboardProgressBar.visibility = View.VISIBLE
                        // The from and to strings bound the request whose reply reaches
                        // onMyBookedDesksResponse.
                        val from = BookingManager.getDateString(0,0)
                        val to = BookingManager.getDateString(30,0)
                        BookingManager.getMyBookedDesks(requireContext(),from,to)
                    }

                    // ReleaseDesk and ScanQR reuse the today-bookings request; its reply branches
                    // on selectedAction.
                    DashboardActions.ReleaseDesk -> {
                        selectedAction = DashboardActions.ReleaseDesk
                        getTodayBookings()
                    }


                    DashboardActions.MyTeam -> {
                        selectedAction = DashboardActions.MyTeam
                        dashboardProgressBar.visibility = View.VISIBLE
                        UserManager.getMyTeam(requireContext())
                    }


                    DashboardActions.Settings -> {
                        selectedAction = DashboardActions.Settings
                        dashboardProgressBar.visibility = View.VISIBLE
                        SettingsManager.getSettings(requireContext())
                    }

                    DashboardActions.UserRoles -> {
                        selectedAction = DashboardActions.UserRoles
                        dashboardProgressBar.visibility = View.VISIBLE
                        EmployeeManager.getEmployees(requireContext(),1,10)
                    }

                    DashboardActions.ScanQR -> {
                        selectedAction = DashboardActions.ScanQR
                        getTodayBookings()
                    }

                    // Navigates without a request, so the lock stays UserManual until refreshUI
                    // runs on return.
                    DashboardActions.UserManual -> {
                        selectedAction = DashboardActions.UserManual
                        val action = DashboardFragmentDirections.actionNavigationDashboardToUserManualFragment()
                        findNavController().navigate(action)
                    }

                    else -> {}

                }
            }
        }
        // The !! throws if no credentials are stored. refreshUI also clears the lock, even if
        // another action is in flight.
        dashboardSwipeRefresh.setOnRefreshListener {
            val userId = UserManager.credentials?.userId?.toInt()!!
            EmployeeManager.getEmployee(userId,requireContext())
            refreshUI()
        }
    }

    /**
     * Clears the lock and asks for location info and today's bookings. Their replies see None and
     * only update the cards and stop the spinners.
     */
    private fun refreshUI() {
        selectedAction = DashboardActions.None
        LocationManager.getLocationInfo(requireContext())
        getTodayBookings()
    }

    private fun getTodayBookings() {
        dashboardProgressBar.visibility = View.VISIBLE
        BookingManager.getTodayBookings(requireContext())

    }

    /**
     * Runs on every location info reply and reassigns the city card's tap handler each time. A tap
     * sets ChangeLocation and fetches locations, which routes to the floor selection branch of
     * onLocationsResponse.
     */
    private fun setupStaticCards(locationInfo: LocationInfoModel) {

        // Location
        cityCard.configure(
            getString(R.string.location_card_top_left_text),
            getString(R.string.location_card_top_right_text),
            locationInfo.city,
            locationInfo.floorName
        )
        cityCard.onItemClick = {
            if(selectedAction == DashboardActions.None) {
                selectedAction = DashboardActions.ChangeLocation
                dashboardProgressBar.visibility = View.VISIBLE
                LocationManager.getLocations(requireContext())
            }
        }
        // Desk

        deskCard.configure(
            getString(R.string.desk_card_top_left_text),
            "",
            locationInfo.freeDesks,
            getFormattedDate()
        )

        // People
        peopleCard.configure(
            getString(R.string.people_card_top_left_text),
            "",
            locationInfo.people ?: "0",
            ""
        )

    }


    /**
     * The caller has already cleared the lock, so "No" needs no cleanup. "Yes" releases by booking
     * id, and the reply arrives in onReleaseResponse.
     */
    private fun showReleaseAlert(it: MyBookedDesksResponse) {

        val builder = AlertDialog.Builder(requireContext())

        val message = resources.getString(R.string.my_bookings_release_desk_today,it.deskName,getReleaseDateFormat(it.startDate),it.startHour,it.endHour)

        with(builder) {
            setTitle(R.string.my_bookings_release_desk_alert_title)
            setMessage(message)
            setPositiveButton(
                R.string.yes
            ) { _, _ ->
                dashboardProgressBar.visibility = View.VISIBLE
                BookingManager.releaseDesk(requireContext(), it.id)
            }

            setNegativeButton(R.string.no) { _, _ ->

            }
        }
        val dialog = builder.create()
        dialog.show()
    }

    private fun showLanguageDialog() {

        val changeLanguageDialog = ChangeLanguageDialog(requireContext())

        // The chosen index selects from arr_languages_codes. A request is sent only when that code
        // differs from the stored language, and the reply lands in onChangeLanguageResponse.
        changeLanguageDialog.onLanguageChoosed = {

            val languages = resources.getStringArray(R.array.arr_languages_codes).toList()
            val language = languages[it]


            if(language!= UserManager.getLanguage(requireContext()))
            {
                dashboardProgressBar.visibility = View.VISIBLE
                UserManager.changeLanguage(requireContext(),language)
            }

        }
        changeLanguageDialog.show()
    }

    /**
     * Orders bookings by start time, earliest first, by mutating and returning the same list.
     */
    private fun sortByDate(it: List<MyBookedDesksResponse>): List<MyBookedDesksResponse> {

        Collections.sort(it) { p0, p1 ->

            val pattern = "yyyy-MM-dd'T'HH:mm:ss"
            val formatter = DateTimeFormatter.ofPattern(pattern)
            // startDate carries a midnight time. Replacing its first "00:00" with startHour builds
            // the real start; for example, "T00:00:00" with "09:30" becomes "T09:30:00". startHour
            // must be HH:mm or parsing throws.
            val dateStart0 = p0.startDate.replace("00:00", p0.startHour)
            val dateStart1 = p1.startDate.replace("00:00", p1.startHour)

            val datetime0 = LocalDateTime.parse(dateStart0, formatter)
            val datetime1 = LocalDateTime.parse(dateStart1, formatter)
            datetime0.compareTo(datetime1)
        }

        return it
    }

    /**
     * Builds today's date with an ordinal day, the month abbreviation in upper case in the default
     * locale, and the year. For example, day 22 gives "22nd".
     */
    private fun getFormattedDate(): String {
        val calendar = Calendar.getInstance()
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val dayOfMonthSuffix = getDayOfMonthSuffix(day)
        val month =
            SimpleDateFormat("MMM").format(calendar.time).toUpperCase()
        val year = calendar.get(Calendar.YEAR)
        return "$day$dayOfMonthSuffix $month $year"
    }

    /**
     * Input must match the ISO-like pattern or parse throws. The output uses English day and month
     * names.
     */
    private fun getReleaseDateFormat(date: String):String{
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.ENGLISH)
        val date = formatter.parse(date)

        val newFormat = SimpleDateFormat("EEE dd MMM yyyy",Locale.ENGLISH)
        return newFormat.format(date!!)

    }
    private fun getDayOfMonthSuffix(n: Int): String {
        // 11 to 13 take "th" despite their last digit. Otherwise the last digit decides: 21 gives
        // "st", 22 "nd", 23 "rd" and 12 "th".
        return if (n in 11..13) {
            "th"
        } else when (n % 10) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
    }


    /**
     * Only the language item is handled here. The call still falls through to super.
     */
    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
         when(item.itemId){
             R.id.languageMenuItem -> {
                 showLanguageDialog()
             }
         }

        return super.onOptionsItemSelected(item)
    }
}
