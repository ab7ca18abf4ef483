/*
 * Shows a dialog with no title, stretched to the screen width, with a message view and three
 * buttons. The dialog handles the clicks itself: flexible reports 1 and fixed reports 2 through
 * onChangeStatus, while cancel closes it. Choosing a status does not dismiss the dialog, so the
 * callback must do that.
 */
package com.peldetor.deskassignment.features.myteam

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.peldetor.deskassignment.R

class MyTeamStatusChangeDialog(context: Context) : Dialog(context), View.OnClickListener {

    var onChangeStatus: ((Int) -> Unit)? = null
    var mMessage: TextView

    override fun onClick(view: View?) {
        when (view) {
            findViewById<Button>(R.id.btn_flexible) -> onChangeStatus?.invoke(1)
            findViewById<Button>(R.id.btn_fixed) -> onChangeStatus?.invoke(2)
            findViewById<Button>(R.id.btn_cancel) -> dismiss()
        }
    }

    init {
        // This call has to come before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(R.layout.dialog_change_user_status)
        mMessage = findViewById(R.id.tv_change_user_status)

        this.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
        )

        findViewById<Button>(R.id.btn_flexible).setOnClickListener(this)
        findViewById<Button>(R.id.btn_fixed).setOnClickListener(this)
        findViewById<Button>(R.id.btn_cancel).setOnClickListener(this)
    }
}
