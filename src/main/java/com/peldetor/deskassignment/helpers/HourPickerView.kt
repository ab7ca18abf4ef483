/*
 * Lets the user choose a start hour from 0 to 23 and a booking length in whole hours, then reports
 * the pair as start and end clock hours to onIntervalSelected. Tapping either button shows or
 * hides both pickers together. Opening them also reads both pickers' current values into startHour
 * and endHour and relabels the buttons. Each open and each picker change cancels the pending job
 * and launches calculateInterval again, so only the latest choice outlives the delay. The end hour
 * is start plus length, wrapped modulo 24.
 */
package com.peldetor.deskassignment.helpers

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.managers.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HourPickerView @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr
) {
    /**
     * Called with (start hour, end hour), both in 0..23, on the main thread.
     */
    var onIntervalSelected: ((Int, Int) -> Unit)? = null
    /**
     * Null until the pickers are first opened or changed; calculateInterval returns without
     * calling the listener while either field is null.
     */
    private var startHour: Int? = null
    /**
     * Holds a length in hours, from 1 to maxBookingHours, not a clock hour.
     */
    private var endHour: Int? = null
    /**
     * Holds only the most recent calculation; cancelling it before each relaunch stops an earlier
     * choice from reaching the listener during its delay.
     */
    private var coroutine: Job? = null
    /**
     * When false, the listener is called without the 500 ms wait.
     */
    var shouldUseDelay: Boolean = true

    init {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.view_hour_picker, this)
        // Uses 9 hours when no settings are loaded; a setting that is not an integer makes
        // parseInt throw while the view is built.
        val maxBookingHours: Int = Integer.parseInt(UserManager.currentSettings?.maxBookingHours ?: "9")
        findViewById<AppCompatButton>(R.id.startHourButton).setOnClickListener {
            // The start picker's visibility stands for both pickers, because togglePickers always
            // sets the two together.
            if (findViewById<NumberPicker>(R.id.startHourPicker).visibility == View.VISIBLE) {
                togglePickers(false)
            } else {
                togglePickers(true)

                startHour = findViewById<NumberPicker>(R.id.startHourPicker).value
                findViewById<AppCompatButton>(R.id.startHourButton).text = java.lang.String.format(resources.getString(R.string.start_hour_button_value), findViewById<NumberPicker>(R.id.startHourPicker).value)
                // Turns the reversed picker value into hours: with a maximum of 9, picker value 9
                // gives 9 - 9 + 1 = 1 hour and value 1 gives 9 hours.
                endHour = maxBookingHours - findViewById<NumberPicker>(R.id.endHourPicker).value + 1
                findViewById<AppCompatButton>(R.id.endHourButton).text = java.lang.String.format(resources.getString(R.string.end_hour_button_value), maxBookingHours - findViewById<NumberPicker>(R.id.endHourPicker).value + 1)

                coroutine?.cancel()
                coroutine = GlobalScope.launch { calculateInterval() }
            }
        }
        // Acts exactly like the start button's listener, so either button opens or closes both
        // pickers.
        findViewById<AppCompatButton>(R.id.endHourButton).setOnClickListener {
            if (findViewById<NumberPicker>(R.id.startHourPicker).visibility == View.VISIBLE) {
                togglePickers(false)
            } else {
                togglePickers(true)

                startHour = findViewById<NumberPicker>(R.id.startHourPicker).value
                findViewById<AppCompatButton>(R.id.startHourButton).text = java.lang.String.format(resources.getString(R.string.start_hour_button_value), findViewById<NumberPicker>(R.id.startHourPicker).value)
                endHour = maxBookingHours - findViewById<NumberPicker>(R.id.endHourPicker).value + 1
                findViewById<AppCompatButton>(R.id.endHourButton).text = java.lang.String.format(resources.getString(R.string.end_hour_button_value), maxBookingHours - findViewById<NumberPicker>(R.id.endHourPicker).value + 1)

                coroutine?.cancel()
                coroutine = GlobalScope.launch { calculateInterval() }
            }
        }

        // Shows each hour padded to two places, so 9 appears as " 9:00".
        findViewById<NumberPicker>(R.id.startHourPicker).setFormatter { i -> String.format("%2d:00", i) }
        findViewById<NumberPicker>(R.id.startHourPicker).minValue = 0
        findViewById<NumberPicker>(R.id.startHourPicker).maxValue = 23
        findViewById<NumberPicker>(R.id.startHourPicker).value = 9
        findViewById<NumberPicker>(R.id.startHourPicker).wrapSelectorWheel = true
        // Changing the start hour leaves endHour unchanged, because the length is kept separately
        // and the end is only computed in calculateInterval.
        findViewById<NumberPicker>(R.id.startHourPicker).setOnValueChangedListener { _, _, newVal ->
            startHour = newVal
            findViewById<AppCompatButton>(R.id.startHourButton).text = java.lang.String.format(resources.getString(R.string.start_hour_button_value), newVal)

            coroutine?.cancel()
            coroutine = GlobalScope.launch { calculateInterval() }
        }

        findViewById<NumberPicker>(R.id.endHourPicker).minValue = 1
        findViewById<NumberPicker>(R.id.endHourPicker).maxValue = maxBookingHours
        // Set after the range, which would otherwise clamp it: the duration starts at one hour.
        findViewById<NumberPicker>(R.id.endHourPicker).value = maxBookingHours
        // Durations are listed in descending order, so picker value v means (max - v + 1) hours
        findViewById<NumberPicker>(R.id.endHourPicker).displayedValues = Array(maxBookingHours) { i -> String.format("%dH", maxBookingHours - i) }
        findViewById<NumberPicker>(R.id.endHourPicker).wrapSelectorWheel = true
        findViewById<NumberPicker>(R.id.endHourPicker).setOnValueChangedListener { _, _, newVal ->
            endHour = maxBookingHours - (newVal) + 1
            findViewById<AppCompatButton>(R.id.endHourButton).text = java.lang.String.format(resources.getString(R.string.end_hour_button_value), maxBookingHours - (newVal) + 1)

            coroutine?.cancel()
            coroutine = GlobalScope.launch { calculateInterval() }
        }

        // Clear the input filters of the pickers' internal text fields via reflection
        val pickerEditStart = NumberPicker::class.java.getDeclaredField("mInputText")
        // Needed because the field is private to NumberPicker.
        pickerEditStart.isAccessible = true
        val inputTextStart = pickerEditStart[findViewById<NumberPicker>(R.id.startHourPicker)] as EditText
        inputTextStart.filters = arrayOfNulls<InputFilter>(0)

        val pickerEditEnd = NumberPicker::class.java.getDeclaredField("mInputText")
        pickerEditEnd.isAccessible = true
        val inputTextEnd = pickerEditEnd[findViewById<NumberPicker>(R.id.endHourPicker)] as EditText
        inputTextEnd.filters = arrayOfNulls<InputFilter>(0)
    }

    private suspend fun calculateInterval() {
        if (startHour == null || endHour == null) return

        val startIndex = startHour ?: return
        // Example: start 20 with a 6 hour length gives 26 rem 24 = 2, so the interval ends at
        // 2:00.
        val endIndex = (startHour ?: return).plus(endHour ?: return).rem(24)

        // Debounce rapid picker changes before notifying the listener
        if (shouldUseDelay) delay(500)
        // The job runs on GlobalScope's default dispatcher, so the listener call is moved to the
        // main thread, where it can touch views.
        withContext(Dispatchers.Main) {
            onIntervalSelected?.invoke(startIndex, endIndex)
        }
    }

    /**
     * Public so other code can collapse the pickers; it always sets both to the same visibility,
     * and the buttons' open or close check relies on that.
     */
    fun togglePickers(show: Boolean) {
        if (show) {
            findViewById<NumberPicker>(R.id.startHourPicker).visibility = View.VISIBLE
            findViewById<NumberPicker>(R.id.endHourPicker).visibility = View.VISIBLE
        } else {
            findViewById<NumberPicker>(R.id.startHourPicker).visibility = View.GONE
            findViewById<NumberPicker>(R.id.endHourPicker).visibility = View.GONE
        }
    }
}
