package com.peldetor.deskassignment.features.floorplan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.peldetor.deskassignment.R

private const val STROKE_WIDTH = 12f // has to be float

/**
 * Lines are drawn into an offscreen bitmap that onDraw copies to the screen. The bitmap persists
 * between frames, so lines accumulate until the size changes.
 */
class FloorCanvasView(context: Context) : View(context) {
    private lateinit var extraCanvas: Canvas
    private lateinit var extraBitmap: Bitmap
    /**
     * Runs after the bitmap is recreated empty. Callers must redraw their lines here.
     */
    var onSizeChanged: (() -> Unit)? = null

    // Set up the paint with which to draw.
    private val drawColor = ResourcesCompat.getColor(resources, R.color.peldetor_dark_blue, null)
    // Defines paint and canvas
    private val paint = Paint().apply {
        color = drawColor

        // draw smoother
        isAntiAlias = true
        // dithering is used to draw the image smoother
        isDither = true

        // Defines what shape to draw with this paint. STROKE Geometry (and strokes)
        // will be drawn but fills will not.
        style = Paint.Style.STROKE // default: FILL

        // Join describes treatment applied to the joints (join == junction == joint)
        // between each line of a stroked path.
        strokeJoin = Paint.Join.ROUND // default: MITER

        // The Cap treatment to be drawn at the beginning and end of stroked lines and paths
        strokeCap = Paint.Cap.ROUND // default: BUTT

        // Width of the line or the outline of the shape.
        strokeWidth = STROKE_WIDTH
    }
    // Path represents the drawing but not that is doing the drawing
    private var path = Path()

    // ensures that a new bitmap is created every time the screen rotates or view size change
    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        if (::extraBitmap.isInitialized) {
            extraBitmap.recycle() // needed when recreating the bitmap
        }
        // createBitmap throws if width or height is 0, so a collapsed view keeps a 1 px bitmap. The
        // new bitmap discards everything drawn before.
        extraBitmap = Bitmap.createBitmap(maxOf(width, 1), maxOf(height, 1), Bitmap.Config.ARGB_8888)
        extraCanvas = Canvas(extraBitmap)

        // Transparency: you need to explicitly cast a color to a 4 byte field.
        // Transparency goes like that: 0x AA RR GG BB. AA parameter is for transparency,
        // the rest is RGB values. AA in this case is 0 (value 0 or 0x00 is transparent, 255 is opaque)
        extraCanvas.drawColor(0x000000)

        onSizeChanged?.let {
            it()
        }
    }

    /**
     * extraBitmap is lateinit, so drawing relies on onSizeChanged having run first.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawBitmap(extraBitmap, 0F, 0F, null)
    }


    /**
     * Parameters are ordered x1, x2, y1, y2, not as point pairs. Each call overwrites the shared
     * paint's color and width, so drawColor and STROKE_WIDTH apply only until the first call.
     */
    fun drawObject(x1: Int, x2: Int, y1: Int, y2: Int, thickness: Int, color: Int) {
        paint.setColor(color)
        paint.setStrokeWidth(thickness.toFloat())
        extraCanvas.drawLine(
            x1.toFloat(), y1.toFloat(),
            x2.toFloat(), y2.toFloat(), paint
        )
        invalidate()
    }

}
