package com.peldetor.deskassignment.features.notifications

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.peldetor.deskassignment.models.Notification

/** This class is used for this view state handling. */
class NotificationsViewModel : ViewModel() {

    // Holds all notification data
    val notifications: MutableLiveData<List<Notification>> = MutableLiveData()

    /**
     * Holds no value until one is posted, so observers get nothing before then.
     */
    val notifBadgeValue: MutableLiveData<Int> = MutableLiveData()


}
