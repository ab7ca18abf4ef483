/*
 * Shows a dialog without a title, offering buttons to pick a desk type, and reports the pick as a
 * number through onChangeType. The constructor inflates the layout and registers the dialog itself
 * as the click listener for all six buttons. Because of that, onClick must tell the buttons apart
 * by comparing the clicked view with each button looked up again.
 */
package com.peldetor.deskassignment.features.floorplan

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import com.peldetor.deskassignment.R

class DeskStatusDialog(private val context1: Context) : Dialog(context1),
    View.OnClickListener {

    var mMessage: TextView
    var onChangeType: ((Int) -> Unit)? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_change_desk_type)
        mMessage = findViewById(R.id.changeStatusTW)
        window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)

        findViewById<Button>(R.id.setPermanentlyAssignedButton).setOnClickListener(this)
        findViewById<Button>(R.id.setFlexibleButton).setOnClickListener(this)
        findViewById<Button>(R.id.setUnavailableButton).setOnClickListener(this)
        findViewById<Button>(R.id.setLabelButton).setOnClickListener(this)
        findViewById<Button>(R.id.setDedicatedButton).setOnClickListener(this)
        findViewById<Button>(R.id.setCancelButton).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Dismissing first closes the dialog for every button, before any callback runs.
        dismiss()
        // Codes passed on: flexible 1, permanently assigned 2, unavailable 3, label 4, dedicated
        // 5; the cancel button sends nothing.
        when {
            v == findViewById<Button>(R.id.setFlexibleButton) -> {
                onChangeType?.invoke(1)
            }
            v == findViewById<Button>(R.id.setPermanentlyAssignedButton) -> {
                onChangeType?.invoke(2)
            }
            v == findViewById<Button>(R.id.setUnavailableButton) -> {
                onChangeType?.invoke(3)
            }
            v == findViewById<Button>(R.id.setLabelButton) -> {
                onChangeType?.invoke(4)
            }
            v == findViewById<Button>(R.id.setDedicatedButton) -> {
                onChangeType?.invoke(5)
            }
            v == findViewById<Button>(R.id.setCancelButton) -> {
                dismiss()
            }
        }
    }
}
