package com.peldetor.deskassignment.features.dashboard.location

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the theme's list divider under each row, the last row only when showLastDivider is true.
 * A null context leaves the list without dividers.
 */
class SimpleDividerItemDecoration(context: Context?, private val showLastDivider: Boolean) : RecyclerView.ItemDecoration() {

    private val divider: Drawable? = context?.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))?.let {
        val drawable = it.getDrawable(0)
        it.recycle()
        drawable
    }

    // A divider without an intrinsic height, such as a plain colour, is drawn 1 px high.
    private val dividerHeight = divider?.intrinsicHeight?.takeIf { it > 0 } ?: 1

    private fun hasDivider(view: View, parent: RecyclerView): Boolean =
        divider != null && (showLastDivider ||
                parent.getChildAdapterPosition(view) != (parent.adapter?.itemCount ?: 0) - 1)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (hasDivider(view, parent)) {
            outRect.bottom = dividerHeight
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        for (index in 0 until parent.childCount) {
            val child: View = parent.getChildAt(index)
            if (hasDivider(child, parent)) {
                val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
                divider.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + dividerHeight)
                divider.draw(canvas)
            }
        }
    }
}
