/*
 * Shows the map legend layout as an untitled dialog. The dialog is sized to its content and pinned
 * to the top end corner of the screen.
 */
package com.peldetor.deskassignment.features.floorplan

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import com.peldetor.deskassignment.R

class MapLegendDialog(context: Context) : Dialog(context){

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.view_card_legend)
        window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager
            .LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.END or Gravity.TOP)
        val params = window?.attributes
        val scale = context.resources.displayMetrics.density
        // Converts 100 dp to pixels. With density 2.0, y becomes 200 px down from the top edge,
        // which keeps the dialog below the toolbar.
        val toolbarMargin = 100 * scale
        params?.y = toolbarMargin.toInt()
        window?.attributes = params
    }
}
