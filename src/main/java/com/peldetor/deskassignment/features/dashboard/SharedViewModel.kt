/*
 * A ViewModel that holds three LiveData values shared between screens. Each update method sets the
 * value directly, so it must be called on the main thread. shouldChangeMemberLocation starts as
 * false, and the other two hold nothing until first updated.
 */
package com.peldetor.deskassignment.features.dashboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SharedViewModel : ViewModel() {

    val bookingResult = MutableLiveData<String>()
    val selectedLocation = MutableLiveData<Int>()
    val shouldChangeMemberLocation = MutableLiveData<Boolean>()

    fun updateBookingResult(data: String) {
        bookingResult.value = data
    }

    fun updateSelectedLocation(data: Int) {
        selectedLocation.value = data
    }

    fun updateShouldChangeMemberLocation(data: Boolean) {
        shouldChangeMemberLocation.value = data
    }

    init {
        shouldChangeMemberLocation.value = false
    }
}
