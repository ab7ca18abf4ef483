/*
 * Carries the one required Notification argument of the details screen to and from a Bundle under
 * the key "notification". toBundle stores it as a Parcelable or as a Serializable, depending on
 * which interface Notification implements. fromBundle reads it back and throws
 * IllegalArgumentException if the key is missing or its value is null. Both methods throw
 * UnsupportedOperationException if Notification implements neither interface.
 */
package com.peldetor.deskassignment.features.notifications

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.peldetor.deskassignment.models.Notification
import java.io.Serializable

data class NotificationsDetailsFragmentArgs(
  val notification: Notification
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // The interface is checked at runtime on Notification's class, and Parcelable is tried before
    // Serializable.
    if (Parcelable::class.java.isAssignableFrom(Notification::class.java)) {
      result.putParcelable("notification", this.notification as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Notification::class.java)) {
      result.putSerializable("notification", this.notification as Serializable)
    } else {
      throw UnsupportedOperationException(Notification::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  /**
   * Silences the deprecation warning for the Bundle.get call below.
   */
  @Suppress("DEPRECATION")
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): NotificationsDetailsFragmentArgs {
      // Lets the bundle find the Notification class when it unpacks the stored value.
      bundle.setClassLoader(NotificationsDetailsFragmentArgs::class.java.classLoader)
      val __notification : Notification?
      if (bundle.containsKey("notification")) {
        if (Parcelable::class.java.isAssignableFrom(Notification::class.java) ||
            Serializable::class.java.isAssignableFrom(Notification::class.java)) {
          __notification = bundle.get("notification") as Notification?
        } else {
          throw UnsupportedOperationException(Notification::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__notification == null) {
          throw IllegalArgumentException("Argument \"notification\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"notification\" is missing and does not have an android:defaultValue")
      }
      return NotificationsDetailsFragmentArgs(__notification)
    }
  }
}
