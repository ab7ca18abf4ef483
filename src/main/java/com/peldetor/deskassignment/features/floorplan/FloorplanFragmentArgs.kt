/*
 * Packs the floor-plan screen's arguments into a Bundle under the keys "room", "bookRequest" and
 * "myBooking", and rebuilds them from one. toBundle and fromBundle must agree on those keys.
 * fromBundle requires all three keys to be present, but only room must be non-null. Each type is
 * written as Parcelable if its class implements it, otherwise as Serializable. A type that is
 * neither makes both methods throw UnsupportedOperationException.
 */
package com.peldetor.deskassignment.features.floorplan

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.peldetor.deskassignment.models.MyBooking
import com.peldetor.deskassignment.models.Room
import com.peldetor.deskassignment.network.requests.SeeFloorPlanRequest
import java.io.Serializable

data class FloorplanFragmentArgs(
    val room: Room,
    val bookRequest: SeeFloorPlanRequest?,
    val myBooking: MyBooking?
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested before Serializable, so a type implementing both is stored with
        // putParcelable. fromBundle reads with bundle.get and so accepts either form.
        if (Parcelable::class.java.isAssignableFrom(Room::class.java)) {
            result.putParcelable("room", this.room as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Room::class.java)) {
            result.putSerializable("room", this.room as Serializable)
        } else {
            throw UnsupportedOperationException(Room::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(SeeFloorPlanRequest::class.java)) {
            // A null bookRequest is still written under its key, so fromBundle finds the key and
            // reads back null instead of failing on a missing argument.
            result.putParcelable("bookRequest", this.bookRequest as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(SeeFloorPlanRequest::class.java)) {
            result.putSerializable("bookRequest", this.bookRequest as Serializable?)
        } else {
            throw UnsupportedOperationException(SeeFloorPlanRequest::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(MyBooking::class.java)) {
            result.putParcelable("myBooking", this.myBooking as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(MyBooking::class.java)) {
            result.putSerializable("myBooking", this.myBooking as Serializable?)
        } else {
            throw UnsupportedOperationException(MyBooking::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FloorplanFragmentArgs {
            // The bundle needs the app's class loader to unparcel the app's own model classes, so
            // it is set before any value is read.
            bundle.classLoader = FloorplanFragmentArgs::class.java.classLoader
            val __room : Room?
            if (bundle.containsKey("room")) {
                if (Parcelable::class.java.isAssignableFrom(Room::class.java) ||
                    Serializable::class.java.isAssignableFrom(Room::class.java)) {
                    __room = bundle.get("room") as Room?
                } else {
                    throw UnsupportedOperationException(Room::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A present key holding null is rejected here because room is non-null in the
                // constructor.
                if (__room == null) {
                    throw IllegalArgumentException("Argument \"room\" is marked as non-null " +
                            "but was passed a null value.")
                }
            } else {
                // The room argument has no default, so a bundle without the key cannot be turned
                // into arguments.
                throw IllegalArgumentException("Required argument \"room\" is missing " +
                        "and does not have an android:defaultValue")
            }
            val __bookRequest : SeeFloorPlanRequest?
            if (bundle.containsKey("bookRequest")) {
                if (Parcelable::class.java.isAssignableFrom(SeeFloorPlanRequest::class.java) ||
                    Serializable::class.java.isAssignableFrom(SeeFloorPlanRequest::class.java)) {
                    __bookRequest = bundle.get("bookRequest") as SeeFloorPlanRequest?
                } else {
                    throw UnsupportedOperationException(SeeFloorPlanRequest::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // The key itself is required even though its value may be null; a bundle that
                // leaves out bookRequest or myBooking throws instead of defaulting to null.
                throw IllegalArgumentException("Required argument \"bookRequest\" is missing " +
                        "and does not have an android:defaultValue")
            }
            val __myBooking : MyBooking?
            if (bundle.containsKey("myBooking")) {
                if (Parcelable::class.java.isAssignableFrom(MyBooking::class.java) ||
                        Serializable::class.java.isAssignableFrom(MyBooking::class.java)) {
                    __myBooking = bundle.get("myBooking") as MyBooking?
                } else {
                    throw UnsupportedOperationException(MyBooking::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"myBooking\" is missing " +
                        "and does not have an android:defaultValue")
            }
            // The room null check above lets __room be passed where a non-null Room is expected.
            return FloorplanFragmentArgs(__room, __bookRequest, __myBooking)
        }
    }
}
