/*
 * Carries the two navigation arguments of the QR scan screen, a booking id and a desk name, and
 * converts them to and from a Bundle under the keys "bookingId" and "deskName"; fromBundle
 * reverses toBundle and rejects bundles missing either key.
 */
package com.peldetor.deskassignment.features.scanQR

import android.os.Bundle
import androidx.navigation.NavArgs

data class MyScanQrCodeFragmentArgs(
    val bookingId: Int,
    val deskName: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("bookingId", this.bookingId)
        result.putString("deskName", this.deskName)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MyScanQrCodeFragmentArgs {
            bundle.classLoader = MyScanQrCodeFragmentArgs::class.java.classLoader
            // The containsKey check is needed because getInt returns 0 for an absent key, so a
            // missing id would otherwise look like booking 0.
            if (!bundle.containsKey("bookingId")) throw IllegalArgumentException("Required argument \"bookingId\" is missing and does not have an android:defaultValue") else {
                val bookingId = bundle.getInt("bookingId")
                if (!bundle.containsKey("deskName")) throw IllegalArgumentException("Required argument \"deskName\" is missing and does not have an android:defaultValue") else {
                    val deskName = bundle.getString("deskName")
                    // Catches a deskName key that is present but holds null.
                    if (deskName == null) throw IllegalArgumentException("Argument \"deskName\" is marked as non-null but was passed a null value.")
                    return MyScanQrCodeFragmentArgs(bookingId, deskName)
                }
            }
        }
    }
}
