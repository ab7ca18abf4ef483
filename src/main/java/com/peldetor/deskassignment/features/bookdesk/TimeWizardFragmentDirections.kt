/*
 * Builds the navigation action that opens the floor plan and carries a room, an optional floor
 * plan request and an optional booking to it. Callers get the action only through the companion
 * factory, because the outer constructor is private. The private data class holds the three values
 * and hands them to the navigation library. The library reads the action id and then calls
 * getArguments, which packs each value into a Bundle under the keys "room", "bookRequest" and
 * "myBooking".
 */
package com.peldetor.deskassignment.features.bookdesk

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.models.MyBooking
import com.peldetor.deskassignment.models.Room
import com.peldetor.deskassignment.network.requests.SeeFloorPlanRequest
import java.io.Serializable

class TimeWizardFragmentDirections private constructor() {
    /**
     * A data class, so two actions with equal room, request and booking compare equal.
     */
    private data class ActionBookDeskFragmentToFloorplan(
        val room: Room,
        val bookRequest: SeeFloorPlanRequest?,
        val myBooking: MyBooking?
    ) : NavDirections {
        /**
         * Must match the action id in the navigation graph, or navigating with this action fails
         * to find a destination.
         */
        override fun getActionId(): Int = R.id.action_bookDeskFragment_to_floorplan

        override fun getArguments(): Bundle {
            val result = Bundle()
            // The check is made on the declared class, not on the instance. Parcelable is tried
            // first, so a class that implements both interfaces is always stored as Parcelable.
            if (Parcelable::class.java.isAssignableFrom(Room::class.java)) {
                result.putParcelable("room", this.room as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Room::class.java)) {
                result.putSerializable("room", this.room as Serializable)
            } else {
                // This is thrown only when getArguments runs, not when the action is built.
                throw UnsupportedOperationException(
                    Room::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                )
            }
            if (Parcelable::class.java.isAssignableFrom(SeeFloorPlanRequest::class.java)) {
                // The cast is to a nullable type, so a null bookRequest is stored under its key as
                // a null value instead of failing.
                result.putParcelable("bookRequest", this.bookRequest as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(SeeFloorPlanRequest::class.java)) {
                result.putSerializable("bookRequest", this.bookRequest as Serializable?)
            } else {
                throw UnsupportedOperationException(
                    SeeFloorPlanRequest::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                )
            }
            if (Parcelable::class.java.isAssignableFrom(MyBooking::class.java)) {
                result.putParcelable("myBooking", this.myBooking as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(MyBooking::class.java)) {
                result.putSerializable("myBooking", this.myBooking as Serializable?)
            } else {
                throw UnsupportedOperationException(
                    MyBooking::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                )
            }
            return result
        }
    }

    companion object {
        /**
         * This is the only way to get the action. It returns the NavDirections interface, so the
         * private class stays hidden.
         */
        fun actionBookDeskFragmentToFloorplan(
            room: Room,
            bookRequest: SeeFloorPlanRequest?,
            myBooking: MyBooking?
        ): NavDirections =
            ActionBookDeskFragmentToFloorplan(room, bookRequest, myBooking)
    }
}
