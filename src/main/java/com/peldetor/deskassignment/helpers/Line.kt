/*
 * Represents a 2D segment from (x1, y1) to (x2, y2), with its endpoints, direction vector and
 * angle derived once at construction. getSegment uses those values to cut a new segment of a
 * chosen length along the same direction, anchored at a fraction of this one. Parcels carry only
 * the four constructor coordinates, and reading runs the constructor, so the derived fields are
 * recomputed.
 */
package com.peldetor.deskassignment.helpers

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

class Line(val x1: Float, val y1: Float, val x2: Float, val y2: Float) : Parcelable {

    enum class Alignment {
        START,
        END,
        MIDDLE
    }

    var start: PointF
    var end: PointF
    private var vect: PointF
    var angle: Float

    init {
        start = PointF(x1, y1)
        end = PointF(x2, y2)
        vect = PointF(end.x - start.x, end.y - start.y)
        // The direction from start to end, so a line running leftwards gives an angle near ±π.
        // When vect.x is 0 and vect.y is not, atan2 gives ±π/2, a vertical line.
        angle = atan2(vect.y, vect.x)
    }

    /**
     * The offset is a fraction of the line: for (0,0)-(10,0), 0 gives start, 1 gives end and 0.3
     * gives (3,0); values outside 0..1 extrapolate past the ends.
     */
    private fun getOffsetPoint(offset: Float): PointF {
        return PointF(vect.x * offset + start.x, vect.y * offset + start.y)
    }

    fun getSegment(offset: Float, size: Float, alignment: Alignment = Alignment.MIDDLE): Line {
        // Rebuilds the direction from the angle at unit length and scales it by size, so the
        // result is size long whatever this line's length. For a zero-length line atan2(0,0) is 0,
        // which points along +x.
        val vect = PointF(cos(angle) * size, sin(angle) * size)

        var start = getOffsetPoint(offset)
        // Both names first refer to one PointF, but each branch assigns new objects instead of
        // mutating, so the anchor point is never altered through the other name.
        var end = start
        when(alignment) {
            Alignment.MIDDLE -> {
                // Centres the segment on the anchor: for (0,0)-(10,0) with offset 0.5 and size 4,
                // the anchor is (5,0) and the result is (3,0)-(7,0).
                val midVect = PointF(vect.x/2, vect.y/2)
                start = PointF(start.x - midVect.x, start.y - midVect.y)
                end = PointF(end.x + midVect.x, end.y + midVect.y)
            }
            Alignment.START -> {
                // START begins at the anchor and runs forward in the line's direction, while END
                // finishes at the anchor and runs backward.
                end = PointF(start.x + vect.x, start.y + vect.y)
            }
            Alignment.END -> {
                start = PointF(start.x - vect.x, start.y - vect.y)
            }
        }

        return Line(start.x, start.y, end.x, end.y)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(x1)
        parcel.writeFloat(y1)
        parcel.writeFloat(x2)
        parcel.writeFloat(y2)
    }

    companion object CREATOR : Parcelable.Creator<Line> {
        override fun createFromParcel(parcel: Parcel): Line {
            // The values are read in the order writeToParcel wrote them, since Kotlin evaluates
            // arguments left to right.
            return Line(parcel.readFloat(), parcel.readFloat(), parcel.readFloat(), parcel.readFloat())
        }

        override fun newArray(size: Int): Array<Line?> {
            return arrayOfNulls(size)
        }
    }
}
