/*
 * Draws one room's floor plan as desk buttons laid over a canvas of walls, windows and doors, and
 * lets the user book, inspect, assign, search for and restatus desks. Navigation arguments set the
 * mode: a booking request turns on booking and the feeling-lucky button, a personal booking marks
 * that desk Mine and leaves desks without click listeners, and neither means plain browsing. Taps
 * open an action picker whose choices call the managers. Their results come back through handler
 * properties that setupResponses assigns on every resume. The chosen desk and its view stay in
 * fields from the tap, through the dialogs, to the response handler.
 */
package com.peldetor.deskassignment.features.floorplan

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.otaliastudios.zoom.ZoomLayout
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.features.dashboard.SharedViewModel
import com.peldetor.deskassignment.helpers.ActionPickerDialogFragment
import com.peldetor.deskassignment.managers.BookingManager
import com.peldetor.deskassignment.managers.DeskManager
import com.peldetor.deskassignment.managers.EmployeeManager
import com.peldetor.deskassignment.managers.ErrorManager
import com.peldetor.deskassignment.managers.UserManager
import com.peldetor.deskassignment.models.Desk
import com.peldetor.deskassignment.models.DeskBooking
import com.peldetor.deskassignment.models.DeskStatus
import com.peldetor.deskassignment.models.DrawObject
import com.peldetor.deskassignment.models.DrawObjectType
import com.peldetor.deskassignment.models.MyBooking
import com.peldetor.deskassignment.models.Room
import com.peldetor.deskassignment.network.requests.BookRequest
import com.peldetor.deskassignment.network.requests.ChangeDeskTypeRequest
import com.peldetor.deskassignment.network.requests.SearchResultRequest
import com.peldetor.deskassignment.network.requests.SearchSugestions
import com.peldetor.deskassignment.network.requests.SeeFloorPlanRequest
import retrofit2.Call
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale

/**
 * Acts as the listener for the action picker it opens, so picked actions return to
 * onDialogActionClick.
 */
class FloorplanFragment : Fragment(), ActionPickerDialogFragment.OperationsDialogListener {

    private lateinit var viewModel: SharedViewModel

    val args: FloorplanFragmentArgs by navArgs()
    /**
     * startHour, endHour and uniqueId's neighbours here are read only where shown below; startHour
     * and endHour are not read in this class.
     */
    var startHour: String = ""
    var endHour: String = ""

    /**
     * Ids of the desks painted orange by the last search, kept so the next search can repaint them
     * in their status colour.
     */
    var searchedDesks: List<Int> = listOf()

    lateinit var roomModel: Room
    var myBooking: MyBooking? = null

    var canvasView: FloorCanvasView? = null
    /**
     * Room units per screen pixel, set in setupFloorPlan. Desk, wall and thickness values are
     * divided by these to get pixels.
     */
    var unitWidth = 0.0
    var unitHeight = 0.0
    /**
     * Next id handed to a floor-plan child that has no id of its own. It is only incremented when
     * it is used.
     */
    var uniqueId = 111
    /**
     * Set by showStatusDialog and read later by the dialog actions and the manager response
     * handlers, so they refer to the desk the user tapped last.
     */
    var selectedDesk: Desk? = null
    var selectedView: View? = null
    /**
     * Department chosen for a Dedicated change, kept so a confirmed retry of type 5 can send it
     * again.
     */
    var dedicatedDepartmentId: Int? = null
    /**
     * Non-null means the screen was opened for booking: it supplies the hours and dates for
     * booking, feeling lucky, details and search.
     */
    var seeFloorPlanRequest: SeeFloorPlanRequest? = null

    var mapLegendDialog: MapLegendDialog? = null

    /**
     * Holds the latest suggestions request so it can be cancelled when a new query starts or the
     * user leaves. It stays uninitialized until the first query, hence the isInitialized checks.
     */
    lateinit var searchCall: Call<SearchSugestions>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The callback is tied to this fragment's lifecycle and takes over the back press from the
        // default handling.
        this.activity?.onBackPressedDispatcher?.addCallback(this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        // Cancels any pending suggestions request before leaving, so its response
                        // does not arrive after the screen is gone.
                        if (::searchCall.isInitialized) {
                            searchCall.cancel()
                        }
                        findNavController().navigateUp()
                    }
                })
    }

    /**
     * Clearing first drops items that other fragments may have added. Viewing a personal booking
     * shows only the legend; every other mode shows search.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()

        if (myBooking != null) {
            inflater.inflate(R.menu.floorplan_legend_menu, menu)
        } else {
            inflater.inflate(R.menu.floorplan_search_menu, menu)
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The search item toggles the search panel by its current visibility. Any other item, such as
     * up, closes an open search and cancels a pending suggestions call before the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.searchMenuItem -> {
                if (requireView().findViewById<SearchView>(R.id.searchView).visibility == View.VISIBLE) {
                    closeSearch()
                } else {
                    openSearch()
                }
            }
            R.id.legendMenuItem -> {
                // mapLegendDialog is built in onViewCreated, so this relies on the menu being used
                // only after the view exists.
                this.mapLegendDialog!!.show()
            }
            else -> {
                if (requireView().findViewById<SearchView>(R.id.searchView).visibility == View.VISIBLE) {
                    closeSearch()
                }
                if (::searchCall.isInitialized) {
                    searchCall.cancel()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_floorplan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run first: it reads the navigation arguments into myBooking and roomModel, which
        // the title and the legend below depend on.
        setupFloorPlan()
        val title = requireView().findViewById<AppCompatTextView>(R.id.floorplanTitle)
        // A personal booking titles the screen with its location name. Otherwise the current
        // location's floor name is used, with a fixed fallback when it is null.
        if (myBooking != null) {
            title.text = myBooking?.locationName
        } else title.text = UserManager.currentLocationModel?.floorName ?: "1ST Floor"

        setupSearch()

        viewModel = ViewModelProviders.of(requireActivity()).get(
            SharedViewModel::class.java
        )

        // The legend shows the my-desk row only when viewing a personal booking, and the searched
        // row only otherwise, matching how desks are coloured in each mode.
        mapLegendDialog = MapLegendDialog(requireContext()).apply {
            this.findViewById<RelativeLayout>(R.id.layout_my_desk_legend).apply {
                this.visibility = if (myBooking != null) View.VISIBLE else View.GONE
            }
            this.findViewById<RelativeLayout>(R.id.layout_searched_legend).apply {
                this.visibility = if (myBooking != null) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Handlers are reassigned on every resume. Each assignment replaces whatever handler was there
     * before, for instance one set by another screen.
     */
    override fun onResume() {
        super.onResume()
        setupResponses()
    }

    /**
     * Each handler hides the progress bar shown when its request started. The booking handlers pop
     * back to the dashboard and post the message through the shared view model.
     */
    private fun setupResponses() {
        ErrorManager.onErrorResponse = {
            requireView().findViewById<View>(R.id.floorplanProgressBar).visibility = View.GONE
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }
        BookingManager.onBookResponse = {
            this.findNavController().popBackStack(R.id.navigation_dashboard, false)
            viewModel.updateBookingResult(getString(R.string.booking_success))
            requireView().findViewById<View>(R.id.floorplanProgressBar).visibility = View.GONE
        }

        BookingManager.onFeelingLuckyResponse = {
            this.findNavController().popBackStack(R.id.navigation_dashboard, false)
            viewModel.updateBookingResult(getString(R.string.feeling_lucky_alert_message))
            requireView().findViewById<View>(R.id.floorplanProgressBar).visibility = View.GONE
        }

        // Bookings are sorted by start date before being passed on, together with whether the
        // desk's type is the string "Fixed".
        DeskManager.onDeskDetailsResponse = {
            val bookings = sortByDate(it.deskBookings)
            requireView().findViewById<View>(R.id.floorplanProgressBar).visibility = View.GONE

            val action = FloorplanFragmentDirections.actionFloorplanToDeskDetailsFragment(bookings.toTypedArray(), it.deskType == "Fixed")
            this.findNavController().navigate(action)
        }

        // deskType is the code sent in the request: 1 Available, 2 PermanentAssigned, 3
        // Unavailable, 4 Label, 5 Dedicated. On success the tapped button is recoloured in place
        // and the model's status is updated, so later colour lookups agree.
        DeskManager.onChangeDeskTypeResponse = { deskType: Int, success: Boolean, message: String ->
            if (success) {
                // first throws if no desk in the room has the selected id.
                val changeDesk = args.room.desks.first { it.id == selectedDesk?.id }

                when (deskType) {
                    1 -> {
                        Toast.makeText(context,
                                String.format(resources.getString(R.string.change_desk_type_success), resources.getString(R.string.available)),
                                Toast.LENGTH_SHORT).show()
                        selectedView?.setBackgroundColor(resources.getColor(R.color.available_desk_green))
                        changeDesk.status = DeskStatus.Available
                        (selectedView as Button).setTextColor(getTextColor(changeDesk))
                    }
                    2 -> {
                        Toast.makeText(context,
                                String.format(resources.getString(R.string.change_desk_type_success), resources.getString(R.string.my_team_fixed)),
                                Toast.LENGTH_SHORT).show()
                        selectedView?.setBackgroundColor(resources.getColor(R.color.permanently_assigned_blue))
                        changeDesk.status = DeskStatus.PermanentAssigned
                        (selectedView as Button).setTextColor(getTextColor(changeDesk))
                    }
                    3 -> {
                        Toast.makeText(context,
                                String.format(resources.getString(R.string.change_desk_type_success), resources.getString(R.string.unavailable)),
                                Toast.LENGTH_SHORT).show()
                        selectedView?.setBackgroundColor(resources.getColor(R.color.unavailable_desk_light_grey))
                        changeDesk.status = DeskStatus.Unavailable
                        (selectedView as Button).setTextColor(getTextColor(changeDesk))
                    }
                    4 -> {
                        Toast.makeText(context,
                                String.format(resources.getString(R.string.change_desk_type_success), resources.getString(R.string.label)),
                                Toast.LENGTH_SHORT).show()
                        selectedView?.setBackgroundColor(resources.getColor(R.color.transparent))
                        changeDesk.status = DeskStatus.Label
                        (selectedView as Button).setTextColor(getTextColor(changeDesk))
                    }
                    5 -> {
                        Toast.makeText(context,
                                String.format(resources.getString(R.string.change_desk_type_success), resources.getString(R.string.dedicated)),
                                Toast.LENGTH_SHORT).show()
                        selectedView?.setBackgroundColor(resources.getColor(R.color.dedicated_desk_purple))
                        changeDesk.status = DeskStatus.Dedicated
                        (selectedView as Button).setTextColor(getTextColor(changeDesk))
                    }
                }
            } else {
                // On failure the dialog offers to resend the same type with the third request
                // argument set to true, and a Dedicated change with the department picked for it.
                showChangeDeskStatusResponseDialog(message, selectedDesk?.id!!, deskType)
            }

            requireView().findViewById<View>(R.id.floorplanProgressBar).visibility = View.GONE
        }

        // An empty team only shows a toast. Otherwise the team goes to the assign screen together
        // with the selected desk id.
        UserManager.onGetMyTeamResponse = {
            if (it.isEmpty()) {
                Toast.makeText(context,
                        String.format(resources.getString(R.string.no_data_fixed_member), resources.getString(R.string.unavailable)),
                        Toast.LENGTH_SHORT).show()
            } else {
                val action = FloorplanFragmentDirections.actionFloorplanToAssignDeskNameSelectFragment(selectedDesk?.id!!, it.toTypedArray())
                this.findNavController().navigate(action)
            }


            requireView().findViewById<View>(R.id.floorplanProgressBar).visibility = View.GONE
        }

        // The employees found are passed with the selected desk id to the admin assign screen.
        EmployeeManager.onEmployeesSearchResponse = {
            val action = FloorplanFragmentDirections.actionFloorplanFragmentToAdminAssignUserSelectFragment(selectedDesk?.id!!, it.toTypedArray())
            this.findNavController().navigate(action)
            requireView().findViewById<View>(R.id.floorplanProgressBar).visibility = View.GONE

        }

        // The adapter was installed by setupSearch, which runs in onViewCreated, so the cast holds
        // once the view exists.
        BookingManager.onSugestionsResponse = {
            val adapter = requireView().findViewById<RecyclerView>(R.id.rv_search_results).adapter as SearchResultsRecyclerAdapter
            adapter.setResultList(it)

            if (it.isEmpty()) {
                Toast.makeText(context, resources.getString(R.string.no_results), Toast.LENGTH_SHORT).show()
            }
        }

        // Three steps in order: restore the old hits to their status colour, store the new ids,
        // then paint them orange. Example: old hits 4 and 7 and new hit 7 leave 4 in its status
        // colour and 7 orange.
        BookingManager.onSearchRespons = {
            if (searchedDesks.isNotEmpty()) {
                // Children whose id is not a desk id, such as the canvas, return null from getDesk
                // and are skipped.
                requireView().findViewById<ConstraintLayout>(R.id.floorPlan).children.forEach {
                    if (searchedDesks.contains(it.id)) {
                        val desk = getDesk(it.id)
                        if (desk != null)
                            it.setBackgroundColor(getDeskColor(desk))
                    }
                }
            }

            searchedDesks = it

            requireView().findViewById<ConstraintLayout>(R.id.floorPlan).children.forEach {
                // Button ids are desk ids (set in drawDesk), so a matching child id means that
                // desk's button.
                if (searchedDesks.contains(it.id)) {
                    it.setBackgroundColor(resources.getColor(R.color.orange))
                }
            }


            closeSearch()

            if (it.isEmpty()) {
                Toast.makeText(context, resources.getString(R.string.no_results), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reads the navigation arguments, sizes the zoom and plan layouts to the screen width, adds
     * the canvas, then places one button per desk that has a position.
     */
    private fun setupFloorPlan() {
        seeFloorPlanRequest = args.bookRequest

        // Booking mode shows the feeling-lucky bar, which books with the request's hours and dates
        // and no particular desk.
        if (seeFloorPlanRequest != null) {
            requireView().findViewById<ConstraintLayout>(R.id.feelingLuckyView).visibility = View.VISIBLE

            requireView().findViewById<AppCompatButton>(R.id.feelingLuckyButton).setOnClickListener {
                requireView().findViewById<View>(R.id.floorplanProgressBar).visibility = View.VISIBLE
                BookingManager.feelingLucky(requireContext(), BookRequest(seeFloorPlanRequest!!.startHour, seeFloorPlanRequest!!.endHour, seeFloorPlanRequest!!.dateList))
            }
        }

        myBooking = args.myBooking
        roomModel = args.room

        // Fills metrics from the activity's default display. Without an activity the metrics stay
        // unset.
        val metrics = DisplayMetrics()
        this.activity?.windowManager?.defaultDisplay?.getMetrics(metrics)

        val screenWidth = metrics.widthPixels
        // Keeps the room's aspect ratio at full screen width. For a 2000 by 1000 room on a
        // 1080-pixel-wide screen, screenHeight is 540.
        val screenHeight = (roomModel.size.height * screenWidth / roomModel.size.width).toInt()

        // In that example both come to about 1.85 room units per pixel, so a desk 100 units wide
        // is 54 pixels wide.
        unitWidth = roomModel.size.width.toDouble() / screenWidth
        unitHeight = roomModel.size.height.toDouble() / screenHeight

        requireView().findViewById<ZoomLayout>(R.id.zoomLayout).layoutParams.let {
            // The zoom area is 300 dp taller than the plan, converted to pixels through the
            // display density.
            it.height = (300 * requireContext().resources.displayMetrics.density).toInt() + screenHeight
            it.width = screenWidth
            requireView().findViewById<ZoomLayout>(R.id.zoomLayout).layoutParams = it
        }


        requireView().findViewById<ConstraintLayout>(R.id.floorPlan).layoutParams.let {
            it.height = screenHeight
            it.width = screenWidth
            requireView().findViewById<ConstraintLayout>(R.id.floorPlan).layoutParams = it
        }

        requireView().findViewById<ConstraintLayout>(R.id.overallZoom).layoutParams.let {
            it.width = screenWidth
            requireView().findViewById<ConstraintLayout>(R.id.overallZoom).layoutParams = it
        }

        // The canvas fills the plan area and is added before the desks, so desk buttons sit above
        // it in the layout.
        FloorCanvasView(requireContext()).apply {
            this@FloorplanFragment.canvasView = this@apply
            // A preset id means setChildContraints does not spend a uniqueId on the canvas.
            this@apply.id = Int.MAX_VALUE / 2
            setChildContraints(this@apply, 0, 0, screenWidth, screenHeight)
            // Drawing waits for the canvas to get its size. Walls are drawn first, then windows
            // and doors, so openings are painted after the walls they sit in.
            this@FloorplanFragment.canvasView?.onSizeChanged = {
                val wallList = roomModel.drawableObjects.filter { it.drawObjectType == DrawObjectType.wall }
                val windowDoorList =
                        roomModel.drawableObjects.filter { it.drawObjectType != DrawObjectType.wall }
                wallList.forEach { drawableObject ->
                    drawObject(drawableObject)
                }

                windowDoorList.forEach { drawableObject ->
                    drawObject(drawableObject)
                }
            }
        }

        // The desk matching the personal booking is marked Mine before drawing, so it gets that
        // colour and text colour.
        roomModel.desks.forEach { desk ->
            if (myBooking?.deskNo == desk.id) {
                desk.status = DeskStatus.Mine
            }

            if (desk.position != null) {
                drawDesk(desk)
            }
        }
    }

    /**
     * Converts the desk's size and centre from room units to pixels and places a button so its
     * centre lands on the desk's centre.
     */
    private fun drawDesk(desk: Desk) {
        AppCompatButton(activity as Context).let { button ->
            var width = (desk.size.width / unitWidth).toInt()
            var height = (desk.size.height / unitHeight).toInt()
            var mx = (desk.position.x / unitWidth).toInt()
            var my = (desk.position.y / unitHeight).toInt()

            val viewWidth: Int
            val viewHeight: Int

            // Only 90 swaps width and height; 0, 270 and 360 keep them; 180 shifts the centre left
            // by one width; any other angle rotates the button itself.
            when (desk.position.rotation) {
                0 -> {
                    viewWidth = width
                    viewHeight = height
                }
                // Example: a desk of 50 by 25 pixels centred at (250, 125) becomes 25 wide and 50
                // tall, with its top-left corner at (238, 100).
                90 -> {
                    viewWidth = height
                    viewHeight = width
                }
                // Example: with width 50 and centre x 250, the centre moves to 200, so the
                // top-left x becomes 175.
                180 -> {
                    mx -= width
                    viewWidth = width
                    viewHeight = height
                }
                270, 360 -> {
                    viewWidth = width
                    viewHeight = height
                }
                else -> {
                    button.rotation = desk.position.rotation.toFloat()
                    viewWidth = width
                    viewHeight = height
                }
            }

            // Removes the button's elevation animation so a Label, drawn on a transparent
            // background, shows only its text.
            if (desk.status == DeskStatus.Label && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                button.stateListAnimator = null
            }

            button.setBackgroundColor(getDeskColor(desk))

            // Desks respond to taps only when not viewing a personal booking.
            if (myBooking == null) {
                button.setOnClickListener {
                    showStatusDialog(desk, it)
                }
            }

            // The desk id becomes the view id, which the search handler and setChildContraints
            // rely on.
            button.id = desk.id
            button.setPadding(0, 0, 0, 0)
            button.text = desk.deskName
            button.isAllCaps = false
            button.textSize = 1.4f
            button.setTextColor(getTextColor(desk))
            button.typeface = Typeface.MONOSPACE
            // Uniform auto-size from 1 to 4 sp in steps of 1.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                button, 1, 4, 1, TypedValue.COMPLEX_UNIT_SP
            )
            // Offsets by half the size so the desk's position is the centre of the button, not its
            // corner.
            setChildContraints(button, mx - (viewWidth / 2), my - (viewHeight / 2), viewWidth, viewHeight)
        }
    }

    /**
     * Walls use their whole line. Windows and doors use the segment of that line starting at
     * offset with a length of size.width. Coordinates are then scaled to pixels and drawn in the
     * colour for the type.
     */
    private fun drawObject(drawableObject: DrawObject) {
        var lineFinal = drawableObject.line
        var lineColor = 0
        lineFinal = when (drawableObject.drawObjectType) {
            DrawObjectType.wall -> {
                drawableObject.line
            }
            else -> {
                val startOffset = drawableObject.offset
                val lineLength = drawableObject.size.width
                lineFinal.getSegment(startOffset, lineLength)
            }
        }
        val startX = (lineFinal.start.x / unitWidth).toInt()
        val startY = (lineFinal.start.y / unitHeight).toInt()
        val stopX = (lineFinal.end.x / unitWidth).toInt()
        val stopY = (lineFinal.end.y / unitHeight).toInt()
        lineColor = when (drawableObject.drawObjectType) {
            DrawObjectType.wall -> ResourcesCompat.getColor(
                resources,
                R.color.wall_color,
                null
            )
            DrawObjectType.window -> ResourcesCompat.getColor(
                resources,
                R.color.window_color,
                null
            )
            DrawObjectType.door -> ResourcesCompat.getColor(
                resources,
                R.color.door_color,
                null
            )
        }
        // Arguments go as both x values, then both y values. Thickness is scaled by unitWidth
        // only.
        canvasView?.drawObject(
            startX,
            stopX,
            startY,
            stopY,
            (drawableObject.thickness / unitWidth).toInt(),
            lineColor
        )
    }

    /**
     * Adds a view to the floor plan and pins its top-left corner at (px, py) from the plan's start
     * and top, with a fixed size of sx by sy pixels.
     */
    private fun setChildContraints(childViewToAdd: View, px: Int, py: Int, sx: Int, sy: Int) {
        val childViewId = uniqueId
        val constraints = ConstraintSet()
        // A view needs an id for constraints to refer to it, so one is given from uniqueId only
        // when it has none.
        if (childViewToAdd.id == View.NO_ID) {
            uniqueId++
            childViewToAdd.id = childViewId
        }

        requireView().findViewById<ConstraintLayout>(R.id.floorPlan).addView(childViewToAdd)

        // Cloning after addView means the set contains every current child, including the new one.
        // Applying it keeps the earlier children's constraints.
        constraints.clone(requireView().findViewById<ConstraintLayout>(R.id.floorPlan))

        constraints.connect(
            childViewToAdd.id,
            ConstraintSet.START,
            requireView().findViewById<ConstraintLayout>(R.id.floorPlan).id,
            ConstraintSet.START,
            px
        )
        constraints.connect(
            childViewToAdd.id,
            ConstraintSet.TOP,
            requireView().findViewById<ConstraintLayout>(R.id.floorPlan).id,
            ConstraintSet.TOP,
            py
        )
        constraints.constrainWidth(childViewToAdd.id, sx)
        constraints.constrainHeight(childViewToAdd.id, sy)

        constraints.applyTo(requireView().findViewById<ConstraintLayout>(R.id.floorPlan))

    }

    /**
     * Sets up the results list, sends each typed or submitted query for suggestions, and turns a
     * tapped suggestion into a search request.
     */
    fun setupSearch() {
        requireView().findViewById<RecyclerView>(R.id.rv_search_results).let {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }

        val adapter = SearchResultsRecyclerAdapter(requireContext())

        requireView().findViewById<RecyclerView>(R.id.rv_search_results).let {
            it.adapter = adapter
        }

        adapter.setResultList(listOf())

        // The listener implements both the AppCompat and framework query interfaces.
        requireView().findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener, android.widget.SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText != null) {
                    if (newText.isNotEmpty()) {
                        // Cancelling the previous call before starting a new one stops the
                        // responses of earlier keystrokes from reaching onSugestionsResponse.
                        if (::searchCall.isInitialized) {
                            searchCall.cancel()
                        }
                        searchCall = BookingManager.getSugestions(requireContext(), newText)
                    } else {
                        (requireView().findViewById<RecyclerView>(R.id.rv_search_results).adapter as SearchResultsRecyclerAdapter).setResultList(listOf())
                    }
                }
                // Returning false leaves the SearchView's default handling in place.
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                if (query != null) {
                    if (::searchCall.isInitialized) {
                        searchCall.cancel()
                    }
                    searchCall = BookingManager.getSugestions(requireContext(), query)

                }
                return false
            }
        })

        // The item type sets what to search by. Any other type sends no request.
        adapter.onItemClicked = {
            val searchBy = when (it.itemType) {
                ItemTypes.DESK_VALUE -> "desk"
                ItemTypes.EMPLOYEE_VALUE -> "employee"
                ItemTypes.DEPARTMENTS_VALUE -> "department"
                else -> null
            }
            searchBy?.let { searchByValue ->
                val searchBody: SearchResultRequest
                // Booking mode searches with the request's hours and dates. Otherwise it uses the
                // next 12 hours from now on the date from getDateString(0, 0).
                if (seeFloorPlanRequest != null) {
                    seeFloorPlanRequest!!.let { bookRequest ->
                        searchBody = SearchResultRequest(it.itemValue, searchByValue, bookRequest.startHour, bookRequest.endHour, ArrayList(bookRequest.dateList))
                    }
                } else {
                    // Hours and minutes are joined without padding: at 14:05 the start is "14:5"
                    // and the end, 12 hours later, is "2:5".
                    val startTimeHours = Calendar.getInstance().time.hours
                    val startTimeMinutes = Calendar.getInstance().time.minutes

                    val endCalendar = Calendar.getInstance()
                    endCalendar.add(Calendar.HOUR, 12)
                    val endTimeHours = endCalendar.time.hours
                    val endTimeMinutes = endCalendar.time.minutes

                    searchBody = SearchResultRequest(it.itemValue, searchByValue, "$startTimeHours:$startTimeMinutes", "$endTimeHours:$endTimeMinutes", arrayListOf(BookingManager.getDateString(0, 0)))
                }
                BookingManager.getSearchResults(requireContext(), searchBody)
            }
        }
    }

    /**
     * Returns null when no desk in the room has this id.
     */
    fun getDesk(deskNo: Int): Desk? {
        return roomModel.desks.firstOrNull { it.id == deskNo }
    }

    /**
     * Maps each status to its fill colour; every DeskStatus value has a case, so the when needs no
     * else.
     */
    fun getDeskColor(desk: Desk): Int {
        return when (desk.status) {
            DeskStatus.Available -> resources.getColor(R.color.available_desk_green)
            DeskStatus.Unavailable -> resources.getColor(R.color.unavailable_desk_light_grey)
            DeskStatus.PermanentAssigned -> resources.getColor(R.color.permanently_assigned_blue)
            DeskStatus.Booked -> resources.getColor(R.color.booked_desk_red)
            DeskStatus.Mine -> resources.getColor(R.color.redError)
            DeskStatus.Label -> resources.getColor(R.color.transparent)
            DeskStatus.Dedicated -> resources.getColor(R.color.dedicated_desk_purple)
        }
    }

    /**
     * Dark text for Available, Unavailable, Label and Dedicated; white for every other status.
     */
    fun getTextColor(desk: Desk): Int {
        return when (desk.status) {
            DeskStatus.Available -> resources.getColor(R.color.peldetor_black)
            DeskStatus.Unavailable -> resources.getColor(R.color.peldetor_black)
            DeskStatus.Label -> resources.getColor(R.color.peldetor_black)
            DeskStatus.Dedicated -> resources.getColor(R.color.peldetor_black)
            else -> resources.getColor(R.color.white)
        }
    }

    /**
     * Stores the desk and its view for later steps, builds the actions allowed for its status and
     * the user's roles, and shows them in the action picker.
     */
    fun showStatusDialog(desk: Desk, view: View) {
        selectedDesk = desk
        selectedView = view
        val actions = arrayListOf<String>()
        // Booking is offered only for Available desks in booking mode. Unavailable and Label desks
        // get no status-specific action.
        when (desk.status) {
            DeskStatus.Available -> {
                if (seeFloorPlanRequest != null) {
                    actions.add(resources.getString(DeskOperations.BOOK.action.toInt()))
                }
            }
            DeskStatus.Unavailable, DeskStatus.Label -> {

            }
            DeskStatus.PermanentAssigned -> {
                actions.add(resources.getString(DeskOperations.DETAILS.action.toInt()))
                // The !! throws if there is no current user or role list. Assigning needs a Team
                // Lead or Admin role and is offered only outside booking mode.
                val hasTeamLead = UserManager.currentUser?.roles?.filter { r -> r.name == "Team Lead" }!!.isNotEmpty()
                val hasAdmin = UserManager.currentUser?.roles?.filter { r -> r.name == "Admin" }!!.isNotEmpty()
                if (seeFloorPlanRequest == null && (hasTeamLead || hasAdmin)) {
                    actions.add(resources.getString(DeskOperations.ASSIGN_DESK.action.toInt()))
                }
            }
            DeskStatus.Booked -> {
                actions.add(resources.getString(DeskOperations.DETAILS.action.toInt()))

            }
            else -> {
                actions.add(resources.getString(DeskOperations.DETAILS.action.toInt()))
            }
        }
        // Status changes are offered only outside booking mode, and only when the first Facility
        // Admin role lists the user's current location.
        if (UserManager.currentUser?.roles?.filter { r -> r.name == "Facility Admin" }!!.isNotEmpty()) {
            if (UserManager.currentUser!!.roles.filter { r -> r.name == "Facility Admin" }[0].locationIds.contains(UserManager.currentUser!!.locationId) && seeFloorPlanRequest == null) {
                actions.add(resources.getString(DeskOperations.CHANGE_STATUS.action.toInt()))
            }
        }
        // Cancel is always added last, so the list is never empty.
        actions.add(resources.getString(DeskOperations.CANCEL.action.toInt()))

        // The title is the status's string resource formatted with the desk name. The picker
        // reports back through listener and the target fragment.
        ActionPickerDialogFragment().apply {
            arguments = Bundle().apply {
                this.putString("title", String.format(
                        this@FloorplanFragment.resources.getString(desk.status.getStatus().toInt()),
                        desk.deskName
                ))
                this.putStringArray("actions", actions.toTypedArray())
            }
            listener = this@FloorplanFragment
            this.setTargetFragment(this@FloorplanFragment, 1)
            this@FloorplanFragment.fragmentManager?.let {
                show(it, "DeskOperationsDialogFragment")
            }
        }
    }

    /**
     * The message comes from the failed change. "No" does nothing, so the desk keeps its colour
     * and status.
     */
    private fun showChangeDeskStatusResponseDialog(message: String, deskId: Int, deskType: Int) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        builder.apply {
            setTitle(R.string.my_team_change_status_title)
            setMessage(message)
            setPositiveButton(R.string.yes) { _: DialogInterface, _: Int ->
                requireView().findViewById<View>(R.id.floorplanProgressBar).visibility = View.VISIBLE
                DeskManager.changeDeskType(requireContext(), ChangeDeskTypeRequest(deskId, deskType, true, if (deskType == 5) dedicatedDepartmentId else null))
            }
            setNegativeButton(R.string.no) { _: DialogInterface, _: Int ->
            }
            create().show()
        }
    }

    /**
     * Actions are matched by their localized label, the same strings used to build the list.
     * Cancel, or any label that matches none, ends in dialog.cancel().
     */
    override fun onDialogActionClick(dialog: DialogInterface, action: String) {
        var isCancel = true
        when (action) {
            // selectedDesk and seeFloorPlanRequest must be set; BOOK is offered only in booking
            // mode, so the request exists here.
            resources.getString(DeskOperations.BOOK.action.toInt()) -> {
                BookingManager.bookDesk(selectedDesk?.id!!,
                        BookRequest(seeFloorPlanRequest!!.startHour, seeFloorPlanRequest!!.endHour, seeFloorPlanRequest!!.dateList), requireContext())
                dialog.dismiss()
                isCancel = false
            }
            // Asks for the desk's bookings over a time range: the booked dates in booking mode, or
            // from now to the end of today otherwise.
            resources.getString(DeskOperations.DETAILS.action.toInt()) -> {
                requireView().findViewById<View>(R.id.floorplanProgressBar).visibility = View.VISIBLE
                if (seeFloorPlanRequest != null) {
                    var dateTo: String?
                    var dateFrom: String?

                    val dateStringList = seeFloorPlanRequest!!.dateList
                    // Dates are parsed and sorted so the first is the earliest and the last is the
                    // latest.
                    val dates = convertToDatesList(dateStringList)
                    val orderedDates = sortDates(dates)
                    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

                    // Only the hour is replaced; the minutes and seconds come from the parsed
                    // date.
                    val minDate = Date(orderedDates.first().time)
                    val startHours = seeFloorPlanRequest!!.startHour.split(":")
                    // Only the hour part of startHour is used, so "09:30" sets hour 9.
                    minDate.hours = startHours[0].toInt()


                    val maxDate = Date(orderedDates.last().time)
                    val endHours = seeFloorPlanRequest!!.endHour.split(":")
                    maxDate.hours = endHours[0].toInt()

                    // A single-day booking that ends before it starts runs into the next day
                    if (dates.size == 1 && startHours[0].toInt() > endHours[0].toInt()) {
                        maxDate.date = maxDate.date + 1
                    }

                    // Example: one date with hours "22:00" to "06:00" gives a range from 22:00 on
                    // that day to 06:00 on the next.
                    dateTo = sdf.format(maxDate)
                    dateFrom = sdf.format(minDate)

                    DeskManager.getDeskDetails(requireContext(), selectedDesk?.id!!, dateFrom, dateTo)
                } else {
                    // From is the current time. To is today at 23:59, with seconds taken from the
                    // current time.
                    val _tempCal = Calendar.getInstance()
                    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)

                    var dateTo: String?
                    val dateFrom: String? = sdf.format(_tempCal.time)
                    _tempCal.set(Calendar.HOUR_OF_DAY, 23)
                    _tempCal.set(Calendar.MINUTE, 59)
                    val sdfTo = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
                    dateTo = sdfTo.format(_tempCal.time)

                    DeskManager.getDeskDetails(requireContext(), selectedDesk?.id!!, dateFrom!!, dateTo!!)
                }
                dialog.dismiss()
                isCancel = false
            }
            resources.getString(DeskOperations.CHANGE_STATUS.action.toInt()) -> {
                showChangeDeskTypeDialog()
                isCancel = false
            }
            // Admins get an employee search and other roles their team. The matching response
            // handler navigates and hides the progress bar.
            resources.getString(DeskOperations.ASSIGN_DESK.action.toInt()) -> {
                requireView().findViewById<View>(R.id.floorplanProgressBar).visibility = View.VISIBLE
                if (UserManager.currentUser?.roles?.filter { r -> r.name == "Admin" }!!.isNotEmpty()) {
                    EmployeeManager.getEmployeesSearch(requireContext(), "", 20)
                } else {
                    UserManager.getMyTeamByStatus(requireContext(), 2)
                }
                isCancel = false
            }
        }

        // Actions that opened another dialog or started a request have cleared isCancel.
        if (isCancel) {
            dialog.cancel()
        }
    }

    /**
     * The chosen type goes to onChangeType.
     */
    private fun showChangeDeskTypeDialog() {
        DeskStatusDialog(requireContext()).let {
            it.mMessage.text = String.format(resources.getString(R.string.change_desk_type), selectedDesk?.deskName)
            it.onChangeType = onChangeType
            it.show()
        }
    }

    /**
     * Lets the user pick a department for a Dedicated desk, preselected with the desk's current
     * department.
     */
    private fun showDedicatedDepartmentDialog() {
        DedicatedDepartmentDialog(requireContext()).let {
            it.mMessage.text = String.format(resources.getString(R.string.change_desk_type), selectedDesk?.deskName)
            it.setDepartmentId(selectedDesk?.departmentId)
            // The department is stored before sending, so a confirmed retry after a failure can
            // resend it.
            it.setOnDepartmentSelected { departmentId ->
                dedicatedDepartmentId = departmentId
                requireView().findViewById<View>(R.id.floorplanProgressBar).visibility = View.VISIBLE
                DeskManager.changeDeskType(requireContext(), ChangeDeskTypeRequest(selectedDesk?.id!!, 5, false, departmentId))
            }
            it.show()
        }
    }

    /**
     * Hiding also clears the query without submitting it and drops focus.
     */
    private fun closeSearch() {
        requireView().findViewById<RecyclerView>(R.id.rv_search_results).visibility = View.INVISIBLE
        requireView().findViewById<SearchView>(R.id.searchView).visibility = View.INVISIBLE
        requireView().findViewById<SearchView>(R.id.searchView).setQuery("", false)
        requireView().findViewById<SearchView>(R.id.searchView).clearFocus()
    }

    /**
     * Setting isIconified to false expands the search field so the user can type right away.
     */
    private fun openSearch() {
        requireView().findViewById<SearchView>(R.id.searchView).visibility = View.VISIBLE
        requireView().findViewById<SearchView>(R.id.searchView).requestFocus()
        requireView().findViewById<RecyclerView>(R.id.rv_search_results).visibility = View.VISIBLE
        requireView().findViewById<SearchView>(R.id.searchView).isIconified = false
    }

    /**
     * Type 5 (Dedicated) needs a department first and sends its request from that dialog. Every
     * other type is sent at once with the selected desk's id.
     */
    val onChangeType: (Int) -> Unit = {
        if (it == 5) {
            showDedicatedDepartmentDialog()
        } else {
            requireView().findViewById<View>(R.id.floorplanProgressBar).visibility = View.VISIBLE
            DeskManager.changeDeskType(requireContext(), ChangeDeskTypeRequest(selectedDesk?.id!!, it))
        }
    }


    /**
     * Sorts in place by startDate and returns the same list.
     */
    private fun sortByDate(unordered: List<DeskBooking>): List<DeskBooking> {
        val comparator = { o1: DeskBooking, o2: DeskBooking -> o1.startDate.compareTo(o2.startDate) }
        Collections.sort(unordered, comparator)
        return unordered
    }

    /**
     * Parses each string with a pattern whose trailing Z is a literal, so the time is read in the
     * device's default time zone. A string that does not match makes parse throw.
     */
    private fun convertToDatesList(dateAsStrings: List<String>): List<Date> {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val dates = mutableListOf<Date>()
        for (date in dateAsStrings) {
            val parsedDate = format.parse(date)
            dates.add(parsedDate)
        }
        return dates
    }

    /**
     * Sorts in place from earliest to latest and returns the same list.
     */
    private fun sortDates(unordered: List<Date>): List<Date> {
        val comparator = { o1: Date, o2: Date -> o1.compareTo(o2) }
        Collections.sort(unordered, comparator)
        return unordered
    }
}
