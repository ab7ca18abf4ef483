/*
 * Builds the navigation actions that leave the bookings screen, and packs each action's values
 * into a Bundle under fixed keys. Callers use the two companion factory functions, which return
 * NavDirections. The private data classes hold the values and supply the action id and the
 * arguments when navigation asks for them. The floor plan action checks each value's class at
 * runtime to choose Parcelable or Serializable storage, and it throws
 * UnsupportedOperationException when a type implements neither.
 */
package com.peldetor.deskassignment.features.mybookings

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.models.MyBooking
import com.peldetor.deskassignment.models.Room
import com.peldetor.deskassignment.network.requests.SeeFloorPlanRequest
import java.io.Serializable

/**
 * The private constructor prevents instances, so the class is reached only through its companion
 * object.
 */
class MyBookingsFragmentDirections private constructor() {
  private data class ActionMyBookingsFragmentToMyScanQrCodeFragment(
    val bookingId: Int,
    val deskName: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_myBookingsFragment_to_myScanQrCodeFragment

    /**
     * The keys "bookingId" and "deskName" must match the argument names the destination reads, or
     * it won't find them.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("bookingId", this.bookingId)
      result.putString("deskName", this.deskName)
      return result
    }
  }

  private data class ActionMyBookingToFloorplan(
    val room: Room,
    val bookRequest: SeeFloorPlanRequest?,
    val myBooking: MyBooking?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_myBooking_to_floorplan

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The check is made on the declared class, not on the instance, so every call takes the same
      // branch.
      if (Parcelable::class.java.isAssignableFrom(Room::class.java)) {
        result.putParcelable("room", this.room as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Room::class.java)) {
        result.putSerializable("room", this.room as Serializable)
      } else {
        throw UnsupportedOperationException(Room::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // The nullable casts let a null bookRequest be stored as a null entry under its key instead
      // of failing.
      if (Parcelable::class.java.isAssignableFrom(SeeFloorPlanRequest::class.java)) {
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
  }

  companion object {
    fun actionMyBookingsFragmentToMyScanQrCodeFragment(bookingId: Int,
        deskName: String): NavDirections = ActionMyBookingsFragmentToMyScanQrCodeFragment(bookingId,
        deskName)

    /**
     * Only room is required, while bookRequest and myBooking may be null.
     */
    fun actionMyBookingToFloorplan(
      room: Room,
      bookRequest: SeeFloorPlanRequest?,
      myBooking: MyBooking?
    ): NavDirections = ActionMyBookingToFloorplan(room, bookRequest, myBooking)
  }
}
