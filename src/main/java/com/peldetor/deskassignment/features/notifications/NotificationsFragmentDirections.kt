/*
 * Builds navigation directions from the notifications screen to its details screen, carrying one
 * Notification argument. The companion factory wraps the notification in a private data class,
 * whose action id and argument Bundle are read by the navigation controller when it navigates.
 */
package com.peldetor.deskassignment.features.notifications

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.models.Notification
import java.io.Serializable

class NotificationsFragmentDirections private constructor() {
    private data class ActionNotificationsToNotificationsDetailsFragment(
            val notification: Notification
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_notifications_to_notificationsDetailsFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // Checks the argument's type at runtime, trying Parcelable before Serializable, and
            // stores the value under the key "notification", which the receiving screen must read
            // with the same key.
            if (Parcelable::class.java.isAssignableFrom(Notification::class.java)) {
                result.putParcelable("notification", this.notification as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Notification::class.java)) {
                result.putSerializable("notification", this.notification as Serializable)
            } else {
                throw UnsupportedOperationException(Notification::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    companion object {
        fun actionNotificationsToNotificationsDetailsFragment(notification: Notification):
                NavDirections = ActionNotificationsToNotificationsDetailsFragment(notification)
    }
}
