/*
 * Shows one Notification, received as a navigation argument, in the notification details layout.
 * After the view exists, initView branches on the notification's type. Type 10 hides the desk and
 * interval rows and shows the start and end as date plus time. Every other type fills the desk and
 * interval rows and shows dates only. Any date row whose data is missing is hidden.
 */
package com.peldetor.deskassignment.features.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.managers.ErrorManager
import com.peldetor.deskassignment.managers.NotificationsManager

class NotificationsDetailsFragment : Fragment() {

    // LIFECYCLE
    private val args: NotificationsDetailsFragmentArgs by navArgs()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Needed so that onCreateOptionsMenu is called, which is where the menu gets cleared.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_notification_details, container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called here and not in onCreateView because initView reads views through the fragment's
        // view property, which is only set after onCreateView returns.
        initView()
    }

    private fun initView() {
        // setup view elements
        val notification = args.notification
        view!!.findViewById<TextView>(R.id.tv_notification_message).text = notification.message
        when (notification.type) {
            10 -> { // notification without desk and interval; dates are shown with their time
                // INVISIBLE keeps the desk row's space in the layout, while the interval rows
                // below are GONE and take no space.
                view!!.findViewById<TextView>(R.id.tv_desk_label).visibility = View.INVISIBLE
                view!!.findViewById<TextView>(R.id.tv_desk_value).visibility = View.INVISIBLE

                view!!.findViewById<TextView>(R.id.tv_interval_label).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_interval_value).visibility = View.GONE
                // Both the date and the time must be non-empty; otherwise the whole starting row
                // is hidden.
                if (!notification.startDate.isNullOrEmpty() && !notification.startTime.isNullOrEmpty()) {
                    // Every "00:00" in the date is replaced by the time, so a value ending in
                    // T00:00:00 with startTime "09:30" becomes T09:30:00, which still matches the
                    // input pattern below.
                    val startDate = notification.startDate.replace("00:00", notification.startTime ?: "")

                    val sdatef = NotificationsManager.getDisplayDateFormat(
                        startDate, "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy HH:mm")

                    // Only this branch overrides the label text; other types keep the label text
                    // from the layout.
                    view!!.findViewById<TextView>(R.id.tv_starting_date_label).text = resources.getString(R.string.penalty_notif_st_lb)
                    view!!.findViewById<TextView>(R.id.tv_starting_date_value).text = sdatef
                } else {
                    view!!.findViewById<TextView>(R.id.tv_starting_date_label).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.tv_starting_date_value).visibility = View.GONE
                }
                if (!notification.endDate.isNullOrEmpty() && !notification.endTime.isNullOrEmpty()) {
                    val endDate = notification.endDate.replace("00:00", notification.endTime ?: "")

                    val edatef = NotificationsManager.getDisplayDateFormat(
                        endDate, "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy HH:mm")

                    view!!.findViewById<TextView>(R.id.tv_ending_date_label).text = resources.getString(R.string.penalty_notif_end_lb)
                    view!!.findViewById<TextView>(R.id.tv_ending_date_value).text = edatef
                } else {
                    view!!.findViewById<TextView>(R.id.tv_ending_date_label).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.tv_ending_date_value).visibility = View.GONE
                }
            }
            else -> {
                view!!.findViewById<TextView>(R.id.tv_desk_value).text = notification.deskName
                view!!.findViewById<TextView>(R.id.tv_interval_value).text = getResources().getString(R.string.my_bookings_interval, notification.startTime, notification.endTime)

                if (!notification.startDate.isNullOrEmpty()) {
                    // Only the date is formatted because the times already appear in the interval
                    // row.
                    val sdatef = NotificationsManager.getDisplayDateFormat(notification.startDate, "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy")
                    view!!.findViewById<TextView>(R.id.tv_starting_date_value).text = sdatef
                } else {
                    view!!.findViewById<TextView>(R.id.tv_starting_date_label).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.tv_starting_date_value).visibility = View.GONE
                }

                if (!notification.endDate.isNullOrEmpty()) {
                    val edatef = NotificationsManager.getDisplayDateFormat(notification.endDate, "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy")
                    view!!.findViewById<TextView>(R.id.tv_ending_date_value).text = edatef
                } else {
                    view!!.findViewById<TextView>(R.id.tv_ending_date_label).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.tv_ending_date_value).visibility = View.GONE
                }
            }
        }
    }
    /**
     * Removes every menu item, so no toolbar actions show on this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) { menu.clear() }
    override fun onResume() {
        super.onResume()
        // Reassigned on each resume, replacing any handler another screen set, so errors reported
        // while this screen is in front appear as a short Toast.
        ErrorManager.onErrorResponse = {
            Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
        }
    }


}
