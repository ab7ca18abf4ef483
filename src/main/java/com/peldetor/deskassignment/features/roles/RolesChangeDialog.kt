/*
 * A dialog without a title bar that lets the user set two role flags with checkboxes. Save and
 * Cancel both close it, and only Save reports the two checkbox states through onSaveClicked.
 * Callers can reach the message view and the checkboxes to fill them before showing the dialog.
 */
package com.peldetor.deskassignment.features.roles

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.peldetor.deskassignment.R

class RolesChangeDialog(context: Context) : Dialog(context), View.OnClickListener {

    var mMessage: TextView
    var mCbAdmin: CheckBox
    var mCbFacilityAdmin: CheckBox

    var onSaveClicked: ((Boolean,Boolean)->Unit)? = null

    init {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(R.layout.dialog_change_user_roles)
        mMessage = findViewById(R.id.tv_change_user_roles)
        mCbAdmin = findViewById<AppCompatCheckBox>(R.id.cb_role_admin)
        mCbFacilityAdmin = findViewById<AppCompatCheckBox>(R.id.cb_role_facility_admin)
        // Runs after setContentView so that the dialog window fills the screen width and is only
        // as tall as its content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)

        findViewById<Button>(R.id.btn_save).setOnClickListener(this)
        findViewById<Button>(R.id.btn_cancel).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Dismisses first for either button, so the dialog is already closing when the save
        // callback runs.
        this.dismiss()

        if(view?.id == R.id.btn_save){
            // Passes the admin state first and the facility-admin state second, read from the same
            // views as mCbAdmin and mCbFacilityAdmin; if no callback is set, Save just closes the
            // dialog.
            onSaveClicked?.invoke(findViewById<AppCompatCheckBox>(R.id.cb_role_admin).isChecked,findViewById<AppCompatCheckBox>(R.id.cb_role_facility_admin).isChecked)
        }
    }
}
