/*
 * Parcelable room layout made of an id, a Size, desks and drawable objects. writeToParcel writes
 * the id, then the size, then each list as a count followed by its items. createFromParcel reads
 * everything back in that exact order and hands each nested object to its own parcel methods.
 */
package com.peldetor.deskassignment.models

import android.os.Parcel
import android.os.Parcelable

data class Room(val roomId: String, val size: Size, val desks: List<Desk>, val drawableObjects: List<DrawObject>) :
    Parcelable {

    companion object CREATOR : Parcelable.Creator<Room> {
        override fun createFromParcel(parcel: Parcel): Room {
            val roomId = parcel.readString()
            val size = Size.createFromParcel(parcel)

            val deskCount = parcel.readInt()
            // Reads exactly deskCount desks; a count of 0 gives an empty list.
            val desks = (0 until deskCount).map { Desk.CREATOR.createFromParcel(parcel) }

            val drawableObjectCount = parcel.readInt()
            val drawableObjects = (0 until drawableObjectCount).map { DrawObject.createFromParcel(parcel) }

            // Throws if the id read back is null.
            return Room(roomId!!, size, desks, drawableObjects)
        }

        override fun newArray(size: Int): Array<Room?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(roomId)
        size.writeToParcel(parcel, flags)
        parcel.writeInt(desks.size)
        desks.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(drawableObjects.size)
        drawableObjects.forEach { it.writeToParcel(parcel, flags) }
    }
}
