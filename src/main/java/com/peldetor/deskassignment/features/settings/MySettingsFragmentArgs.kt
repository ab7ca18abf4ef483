/*
 * Wraps the single SettingsResponse argument of the settings screen and moves it in and out of a
 * Bundle under the key "settingsResponse". Both directions decide at run time, by reflection on
 * the class, whether the value can be stored as a Parcelable or a Serializable, and throw
 * UnsupportedOperationException when it is neither.
 */
package com.peldetor.deskassignment.features.settings

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.peldetor.deskassignment.network.responses.SettingsResponse
import java.io.Serializable

data class MySettingsFragmentArgs(
    val settingsResponse: SettingsResponse
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tried first, so a class implementing both interfaces is stored as a
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(SettingsResponse::class.java)) {
            result.putParcelable("settingsResponse", this.settingsResponse as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SettingsResponse::class.java)) {
            result.putSerializable("settingsResponse", this.settingsResponse as Serializable)
        } else {
            throw UnsupportedOperationException(SettingsResponse::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MySettingsFragmentArgs {
            // Setting the class loader lets the bundle unmarshal the app's own SettingsResponse
            // class.
            bundle.classLoader = MySettingsFragmentArgs::class.java.classLoader
            if (!bundle.containsKey("settingsResponse")) throw IllegalArgumentException("Required argument \"settingsResponse\" is missing and does not have an android:defaultValue") else if (Parcelable::class.java.isAssignableFrom(SettingsResponse::class.java) || Serializable::class.java.isAssignableFrom(SettingsResponse::class.java)) {
                // A stored null passes the nullable cast and is rejected just below; a value of
                // another type fails the cast with ClassCastException.
                val settingsResponse = bundle.get("settingsResponse") as SettingsResponse?
                if (settingsResponse == null) throw IllegalArgumentException("Argument \"settingsResponse\" is marked as non-null but was passed a null value.")
                return MySettingsFragmentArgs(settingsResponse)
            } else throw UnsupportedOperationException(SettingsResponse::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
    }
}
