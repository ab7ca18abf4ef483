package com.peldetor.deskassignment.features.dashboard.location

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import com.peldetor.deskassignment.R

class ChangeLocationDialog(
    context: Context
) : Dialog(context), View.OnClickListener {

    /**
     * Status is 1 for the city button and 0 for the country button. Cancel never calls it. The
     * dialog only dismisses itself on cancel, so the owner of this callback must dismiss it for 0
     * and 1.
     */
    var onBtnClick: ((status: Int) -> Unit)? = null

    init {
        // This must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_change_location)
        // Set after the content so the dialog spans the full width and its height follows the
        // layout.
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        findViewById<Button>(R.id.btn_change_city).setOnClickListener(this)
        findViewById<Button>(R.id.btn_change_country).setOnClickListener(this)
        findViewById<Button>(R.id.btn_cancel).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view) {
            findViewById<Button>(R.id.btn_change_city) -> {
                onBtnClick?.invoke(1)
            }
            findViewById<Button>(R.id.btn_change_country) -> {
                onBtnClick?.invoke(0)
            }
            else -> {
                dismiss()
            }
        }
    }
}
