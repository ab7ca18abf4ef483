/*
 * Describes one drawn door, wall or window by its thickness, size, line and offset, and passes it
 * through a Parcel. Size and Line write themselves into the same Parcel, so their CREATORs must be
 * called at the matching spot on read.
 */
package com.peldetor.deskassignment.models

import android.os.Parcel
import android.os.Parcelable
import com.peldetor.deskassignment.helpers.Line

data class DrawObject(val thickness: Int,
                      val size: Size,
                      val line: Line,
                      val drawObjectType: DrawObjectType,
                      val offset: Float) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(thickness)
        size.writeToParcel(parcel, flags)
        line.writeToParcel(parcel, flags)
        // The type is stored by constant name, and valueOf on read throws IllegalArgumentException
        // if the name matches no DrawObjectType constant.
        parcel.writeString(drawObjectType.name)
        parcel.writeFloat(offset)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DrawObject> {
        override fun createFromParcel(parcel: Parcel): DrawObject {
            return DrawObject(
                parcel.readInt(),
                Size.CREATOR.createFromParcel(parcel),
                Line.CREATOR.createFromParcel(parcel),
                DrawObjectType.valueOf(parcel.readString()!!),
                parcel.readFloat()
            )
        }

        override fun newArray(size: Int): Array<DrawObject?> {
            return arrayOfNulls(size)
        }
    }

}
