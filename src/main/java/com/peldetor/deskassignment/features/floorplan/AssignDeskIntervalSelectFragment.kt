/*
 * Lets the user pick an hour range, a start date and, for a temporary assignment, an end date for
 * the desk and member passed in through navigation arguments. Each picker callback stores its
 * value in a nullable field and calls checkAssignEnable, which enables the assign button only once
 * the required values are set. Clicking the button shows a progress bar and sends an
 * AssignDeskRequest through DeskManager. The handlers set on DeskManager and ErrorManager in
 * onResume then hide the progress bar and either show the error or return to the floorplan.
 */
package com.peldetor.deskassignment.features.floorplan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.managers.DeskManager
import com.peldetor.deskassignment.managers.ErrorManager
import com.peldetor.deskassignment.network.requests.AssignDeskRequest
import kotlinx.android.synthetic.main.fragment_assign_desk_select_interval.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AssignDeskIntervalSelectFragment : Fragment() {

    /**
     * Both stay null until the hour picker reports an interval, and a null value keeps the assign
     * button disabled.
     */
    var startHour: Int? = null
    var endHour: Int? = null
    private val args: AssignDeskIntervalSelectFragmentArgs by navArgs()
    /**
     * These are set only by the date-change listener, to midnight of the chosen day, so the start
     * date counts as unset until the user actually changes the start picker.
     */
    var startDate : Date? = null
    var endDate : Date? = null
    /**
     * showFormat is used for the picker button labels, and requestFormat for the date strings in
     * the request.
     */
    val showFormat = SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)
    val requestFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.mmm'Z'", Locale.ENGLISH)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_assign_desk_select_interval, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The response handlers are properties on shared managers, so they are set again on each
        // resume to point at this fragment's views while it is shown.
        setupResponses()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hourPickerView.onIntervalSelected = { hour1: Int, hour2: Int ->
            startHour = hour1
            endHour = hour2
            checkAssignEnable()
        }

        // Turning the switch off hides the end date controls and clears endDate, so the request
        // then carries a null end date.
        tempAssignmentSwitch.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked) {
                endDatePickerButton.visibility = View.VISIBLE
            } else {
                endDatePickerButton.visibility = View.GONE
                endDatePicker.visibility = View.GONE
                endDate = null
            }
            checkAssignEnable()
        }

        // One second before now, so today stays the earliest date that can be picked.
        val minDate = System.currentTimeMillis() - 1000

        startDatePicker.let {
            configureDatePicker(it, startDatePickerButton, minDate)
        }
        endDatePicker.let {
            configureDatePicker(it, endDatePickerButton, minDate)
        }

        // Nothing is chosen yet when the view is created, so the button starts disabled.
        toggleAssignButton(false)
        assignButton.setOnClickListener {

            selectIntervalProgressBar.visibility= View.VISIBLE

            // startDate!! relies on checkAssignEnable enabling the button only once startDate is
            // set. An hour of 9 is sent as "9:00".
            DeskManager.assignDesk(
                requireContext(),
                args.selectedDesk,
                AssignDeskRequest(
                    String.format("%d:00", startHour),
                    String.format("%d:00", endHour),
                    requestFormat.format(startDate!!),
                    endDate?.let {
                        requestFormat.format(it)
                    },
                    args.selectedMemberId
                )
            )
        }
    }

    /**
     * On error, the progress bar is hidden and the message is shown as a toast. On success, the
     * user is returned to floorplanFragment, which stays on the back stack because inclusive is
     * false.
     */
    private fun setupResponses() {
        ErrorManager.onErrorResponse = {
            selectIntervalProgressBar.visibility= View.GONE
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }

        DeskManager.onAssignDeskResponse = {
            Toast.makeText(context, resources.getString(R.string.succes_assign), Toast.LENGTH_SHORT).show()
            selectIntervalProgressBar.visibility= View.GONE
            findNavController().popBackStack(R.id.floorplanFragment, false)
        }
    }

    /**
     * Wires the button to show or hide the picker, starts the picker on the day of minDate, and
     * routes date changes to the matching field.
     */
    private fun configureDatePicker(picker: DatePicker, button: Button, minDate : Long) {

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = minDate

        picker.let {
            // The hour picker is closed first and the other date picker is hidden, so at most one
            // date picker is open at a time.
            button.setOnClickListener {
                hourPickerView.togglePickers(false)
                if (picker.visibility == View.VISIBLE) {
                    toggleDatePicker(picker, false)
                } else {
                    toggleDatePicker(picker, true)
                }
                if (picker == startDatePicker) {
                    toggleDatePicker(endDatePicker, false)
                } else {
                    toggleDatePicker(startDatePicker, false)
                }
            }

            picker.init(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                DatePicker.OnDateChangedListener { view, year, month, day ->
                    val date = getDate(year, month, day)
                    date?.let { date ->
                        button.text = showFormat.format(date)
                        // Comparing the reporting view with startDatePicker decides which field
                        // the date goes into, since both pickers share this listener.
                        if(view == startDatePicker) {
                            startDate = date
                        } else {
                            endDate = date
                        }
                    }
                    // The button state is checked again after every date change.
                    checkAssignEnable()
                }
            )

            picker.minDate = minDate
        }
    }

    /**
     * A disabled button is dimmed to half opacity and also made unclickable.
     */
    private fun toggleAssignButton(show : Boolean) {
            if(show) {
                assignButton.alpha = 1.0F
                assignButton.isEnabled = true
            } else {
                assignButton.alpha = 0.5F
                assignButton.isEnabled = false
            }
    }

    private fun toggleDatePicker(picker: DatePicker, show: Boolean) {
        if (show) {
            picker.visibility = View.VISIBLE
        } else {
            picker.visibility = View.GONE
        }
    }

    // A temporary assignment also needs an end date
    private fun checkAssignEnable() {
        // For example, with both hours and a start date set but the switch on and no end date, the
        // button stays disabled.
        if ((startHour == null || endHour == null) || (startDate == null) || (endDate == null && tempAssignmentSwitch.isChecked)) {
            toggleAssignButton(false)
        } else {
            toggleAssignButton(true)
        }
    }

    /**
     * Returns local midnight of the given day. The month is zero-based, as DatePicker reports it
     * and Calendar expects, so 0 means January.
     */
    private fun getDate(year: Int, month: Int, day: Int): Date? {
        val calendar = Calendar.getInstance()

        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, day)

        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        return calendar.time
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes every menu item, so no options menu entries show on this screen.
        menu.clear()
    }
}
