/*
 * Lets the user pick an hour interval, loads the days available for it and, once days are checked,
 * opens the floor plan for that booking. Control runs through callbacks. The hour picker calls
 * BookingManager.getDays, and onDaysResponse fills a two-column day grid. Tapping days checks or
 * unchecks them within the reservation limits. Next builds a SeeFloorPlanRequest and calls
 * seeFloorPlan, and that response drives navigation. dayList, startHour, endHour and bookRequest
 * carry state between these steps. The manager callbacks are set in initView before the hour
 * picker is wired, so they are in place before any request goes out.
 */
package com.peldetor.deskassignment.features.bookdesk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.features.dashboard.GridItemDecoration
import com.peldetor.deskassignment.managers.BookingManager
import com.peldetor.deskassignment.managers.ErrorManager
import com.peldetor.deskassignment.managers.UserManager
import com.peldetor.deskassignment.models.Day
import com.peldetor.deskassignment.network.requests.GetDaysRequest
import com.peldetor.deskassignment.network.requests.SeeFloorPlanRequest
import kotlinx.android.synthetic.main.fragment_time_wizard.view.*

class TimeWizardFragment : Fragment() {

    private var dayList: List<Day> = listOf()
    private var startHour: Int? = null
    private var endHour: Int? = null
    // Read once when the fragment is built. A missing setting or a value that isn't an integer
    // gives 0, and then any checked day exceeds the limit, so every tap is reverted.
    private val maxReservationDaysCount =
        UserManager.currentSettings?.maxRezervationDaysCount?.toIntOrNull() ?: 0
    private var bookRequest: SeeFloorPlanRequest? = null
    private var timeWizardRecyclerAdapter = TimeWizardRecyclerAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears whatever items the host put in the options menu, so this screen shows none.
        menu.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_time_wizard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()

        // Stores the chosen interval for the later floor-plan request and asks for days in "H:00"
        // form. For example, start 9 and end 17 become "9:00" and "17:00".
        requireView().hourPickerView.onIntervalSelected = { start, end ->
            startHour = start
            endHour = end
            requireView().timeWizardProgressBar.visibility = View.VISIBLE
            BookingManager.getDays(
                GetDaysRequest(
                    startHour = String.format("%d:00", startHour),
                    endHour = String.format("%d:00", endHour)
                ), requireContext()
            )
        }
    }

    private fun initView() {
        // Handlers are set on the shared managers, so the progress bar shown before each request
        // is hidden again by whichever response or error comes back.
        ErrorManager.onErrorResponse = {
            requireView().timeWizardProgressBar.visibility = View.GONE
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }

        // A new day list disables Next until a day is checked. The grid is set up only while it is
        // still gone. setupRecyclerView makes it visible, so later responses just replace the
        // adapter's list and don't add another item decoration.
        BookingManager.onDaysResponse = {
            requireView().timeWizardProgressBar.visibility = View.GONE
            dayList = it
            toggleButton(false)

            if (requireView().timeWizardRecyclerView.isGone) {
                setupRecyclerView()
            } else {
                timeWizardRecyclerAdapter.setList(dayList)
                timeWizardRecyclerAdapter.notifyDataSetChanged()
            }

        }

        // Passes the response, together with the request that produced it, to the floor plan
        // destination; the third argument is null.
        BookingManager.onFloorPlanResponse = {
            val action = TimeWizardFragmentDirections.actionBookDeskFragmentToFloorplan(
                it,
                bookRequest,
                null
            )
            findNavController().navigate(action)
            requireView().timeWizardProgressBar.visibility = View.GONE
        }

        // The built request is kept in bookRequest so onFloorPlanResponse can pass it on with the
        // result.
        requireView().nextButton.setOnClickListener {
            requireView().timeWizardProgressBar.visibility = View.VISIBLE
            bookRequest = SeeFloorPlanRequest(
                //build booking request
                start = String.format("%d:00", startHour),
                end = String.format("%d:00", endHour),
                dates = getSelectedDates()
            )
            //call seeFloorPlan endpoint
            BookingManager.seeFloorPlan(bookRequest!!, requireContext())
        }
    }

    // Only clickability and opacity change: 0.5 makes the button look disabled and 1 restores it.
    // The view's enabled state is left untouched.
    private fun toggleButton(enabled: Boolean) {
        if (enabled) {
            with(requireView().nextButton) {
                isClickable = true
                alpha = 1f
            }
        } else {
            with(requireView().nextButton) {
                isClickable = false
                alpha = 0.5f
            }
        }
    }

    private fun setupRecyclerView() {
        requireView().timeWizardRecyclerView.layoutManager = GridLayoutManager(activity, 2)
        requireView().timeWizardRecyclerView.addItemDecoration(
            GridItemDecoration(
                10,
                2
            )
        )
        requireView().timeWizardRecyclerView.adapter = timeWizardRecyclerAdapter
        timeWizardRecyclerAdapter.setContext(requireContext())
        timeWizardRecyclerAdapter.setList(dayList)
        // The tapped day is toggled first, then each limit check reverts it by toggling back. With
        // a limit of 3 and three days checked, a fourth tap makes the count 4, so that day is
        // unchecked again and a toast is shown. A day the cap has unchecked is not toggled back by
        // the day limits, and Next follows the days left checked.
        timeWizardRecyclerAdapter.onItemClick = {
            it.checked = !it.checked
            timeWizardRecyclerAdapter.notifyDataSetChanged()

            if (dayList.count { day -> day.checked } > maxReservationDaysCount) {
                it.checked = !it.checked
                timeWizardRecyclerAdapter.notifyDataSetChanged()
                Toast.makeText(
                    requireContext(),
                    resources.getString(
                        R.string.settings_max_consecutive_days_exceeded,
                        maxReservationDaysCount
                    ),
                    Toast.LENGTH_SHORT
                ).show()
            }

            // Admin users are not bound by the per-day and per-week booking limits.
            val isAdmin = UserManager.currentUser!!.roles.any { role -> role.name == "Admin" }
            val isFacilityAdmin =
                UserManager.currentUser!!.roles.any { role -> role.name == "Facility Admin" }
            if (it.checked && !isAdmin && !isFacilityAdmin) {
                // The per-day flag is checked before the per-week flag, so a day flagged for both
                // shows only the per-day toast. Both flags come with each Day from the last days
                // response.
                if (it.excededMaxNrOfBookingsPerDay) {
                    it.checked = !it.checked
                    timeWizardRecyclerAdapter.notifyDataSetChanged()
                    Toast.makeText(
                        requireContext(),
                        resources.getString(R.string.settings_exceeded_max_bookings_per_day),
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (it.exeededMaxNrOfDaysPerWeek) {
                    it.checked = !it.checked
                    timeWizardRecyclerAdapter.notifyDataSetChanged()
                    Toast.makeText(
                        requireContext(),
                        resources.getString(R.string.settings_exceeded_max_days_per_week),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            val selectedDay = dayList.find { day -> day.checked }
            toggleButton(selectedDay != null)
        }

        // Next is made visible here and disabled at once, so it can be tapped only after a day is
        // checked. The item click handler re-enables it whenever at least one day stays checked.
        requireView().timeWizardRecyclerView.isVisible = true
        requireView().nextButton.isVisible = true

        toggleButton(false)
    }

    // Returns the serverName of each checked day in list order. For example, checking the first
    // and third of four days gives those two names, and the list is empty when none is checked.
    private fun getSelectedDates(): List<String> {
        return dayList.filter { it.checked }.map { it.serverName }
    }
}
