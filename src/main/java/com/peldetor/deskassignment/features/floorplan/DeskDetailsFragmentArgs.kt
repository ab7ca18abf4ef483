/*
 * Converts the desk details screen's arguments, a non-null array of bookings and a fixed-desk
 * flag, between a Bundle and typed fields. toBundle writes both under the keys "bookings" and
 * "isFixed", and fromBundle reads those same keys back, throwing IllegalArgumentException when
 * either key is missing or the array is null.
 */
package com.peldetor.deskassignment.features.floorplan

import android.os.Bundle

import androidx.navigation.NavArgs

import com.peldetor.deskassignment.models.DeskBooking

data class DeskDetailsFragmentArgs(
    val bookings: Array<DeskBooking>,
    val isFixed: Boolean
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putParcelableArray("bookings", this.bookings)
        result.putBoolean("isFixed", this.isFixed)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DeskDetailsFragmentArgs {
            // Set so the parcelable DeskBooking entries can be unmarshalled with this app's
            // classes.
            bundle.classLoader = DeskDetailsFragmentArgs::class.java.classLoader
            val __bookings: Array<DeskBooking>?
            if (bundle.containsKey("bookings")) {
                // Each element is cast to DeskBooking, so an element of another type throws
                // ClassCastException.
                __bookings = bundle.getParcelableArray("bookings")?.map { it as DeskBooking }?.toTypedArray()
                if (__bookings == null) {
                    throw IllegalArgumentException("Argument \"bookings\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"bookings\" is missing and does not have an android:defaultValue")
            }
            // The key check matters because getBoolean returns false for an absent key, which
            // would otherwise hide a missing argument.
            if (bundle.containsKey("isFixed")) {
                val isFixed: Boolean = bundle.getBoolean("isFixed")
                return DeskDetailsFragmentArgs(__bookings, isFixed)
            } else {
                throw IllegalArgumentException("Required argument \"isFixed\" is missing and does not have an android:defaultValue")
            }
        }
    }
}
