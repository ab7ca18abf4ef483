/*
 * Shows the booking rules received as a navigation argument in seven editable fields and sends the
 * edited values back through SettingsManager when Save is tapped. initView fills the fields and
 * installs two callbacks on the shared ErrorManager and SettingsManager objects. updateSettings
 * shows the progress bar, builds a SettingsResponse from the fields and starts the request, and
 * whichever callback runs hides the bar again and shows a toast. The callbacks must be in place
 * before the first save, which onViewCreated ensures by calling initView.
 */
package com.peldetor.deskassignment.features.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.managers.ErrorManager
import com.peldetor.deskassignment.managers.SettingsManager
import com.peldetor.deskassignment.network.responses.SettingsResponse

class MySettingsFragment : Fragment() {
    /**
     * Read lazily from the fragment's arguments the first time initView touches it.
     */
    val settingsArgs: MySettingsFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    fun initView() {
        val settings = settingsArgs.settingsResponse

        // Every setting is held as a String, so each field receives the text as is, with no
        // formatting.
        requireView().findViewById<EditText>(R.id.et_max_days_advance).setText(settings.maxAdvanceBookingDays)
        requireView().findViewById<EditText>(R.id.et_max_consecutive_days).setText(settings.maxRezervationDaysCount)
        requireView().findViewById<EditText>(R.id.et_max_non_honored).setText(settings.maxNrOfMissedBookings)
        requireView().findViewById<EditText>(R.id.et_days_without_reservations).setText(settings.banBookingDays)
        requireView().findViewById<EditText>(R.id.et_hour_confirmed_reservation).setText(settings.hoursToConfirmBooking)
        requireView().findViewById<EditText>(R.id.et_hours_extra_reservation).setText(settings.extraDurationAfterConfirmationIsExpired)
        requireView().findViewById<EditText>(R.id.et_max_booking_hours).setText(settings.maxBookingHours)

        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener {
            updateSettings()
        }

        // Replaces whatever error handler was set before; these are single slots on shared
        // objects, so the most recently created screen receives every error and update response.
        ErrorManager.onErrorResponse = {
            requireView().findViewById<View>(R.id.settingsProgressBar).visibility = View.GONE
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }

        SettingsManager.onUpdateResponse = {
            requireView().findViewById<View>(R.id.settingsProgressBar).visibility = View.GONE
            Toast.makeText(context, context?.getString(R.string.settings_success_updated), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each field goes through toIntOrNull and back to a String, which normalises the text: "007"
     * is sent as "7", while " 5" (toIntOrNull does not trim), "" and "99999999999" (beyond Int
     * range) all become "0".
     */
    private fun updateSettings() {
        // Made visible here and hidden only by one of the two callbacks set in initView.
        requireView().findViewById<View>(R.id.settingsProgressBar).visibility = View.VISIBLE
        // Fields that are empty or not a number are sent as "0"
        val settings = SettingsResponse(
            maxAdvanceBookingDays = requireView().findViewById<EditText>(R.id.et_max_days_advance).text.toString().toIntOrNull()?.toString() ?: "0",
            maxRezervationDaysCount = requireView().findViewById<EditText>(R.id.et_max_consecutive_days).text.toString().toIntOrNull()?.toString() ?: "0",
            maxNrOfMissedBookings = requireView().findViewById<EditText>(R.id.et_max_non_honored).text.toString().toIntOrNull()?.toString() ?: "0",
            banBookingDays = requireView().findViewById<EditText>(R.id.et_days_without_reservations).text.toString().toIntOrNull()?.toString() ?: "0",
            hoursToConfirmBooking = requireView().findViewById<EditText>(R.id.et_hour_confirmed_reservation).text.toString().toIntOrNull()?.toString() ?: "0",
            extraDurationAfterConfirmationIsExpired = requireView().findViewById<EditText>(R.id.et_hours_extra_reservation).text.toString().toIntOrNull()?.toString() ?: "0",
            maxBookingHours = requireView().findViewById<EditText>(R.id.et_max_booking_hours).text.toString().toIntOrNull()?.toString() ?: "0"
        )

        SettingsManager.updateSettings(requireContext(), settings)
    }
}
