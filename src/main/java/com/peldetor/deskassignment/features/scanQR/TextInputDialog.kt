/*
 * Shows a title-less, full-width dialog with a text field and cancel and confirm buttons,
 * reporting the outcome through two optional callbacks the caller sets. Confirm passes the field's
 * current text and leaves the dialog open; cancel closes it and fires onCancelClicked.
 */
package com.peldetor.deskassignment.features.scanQR

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import com.peldetor.deskassignment.R

class TextInputDialog(
    context: Context
) : Dialog(context), View.OnClickListener {

    var onConfirmClicked: ((String) -> Unit)? = null
    var onCancelClicked: (() -> Unit)? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_text_input)

        findViewById<Button>(R.id.btn_cancel).setOnClickListener(this)
        findViewById<Button>(R.id.btn_confirm).setOnClickListener(this)

        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_cancel -> {
                // Calls super.dismiss() rather than dismiss() so the override below does not fire
                // onCancelClicked a second time.
                super.dismiss()
                onCancelClicked?.invoke()
            }
            R.id.btn_confirm -> {
                val value: EditText = findViewById(R.id.et_input)
                onConfirmClicked?.invoke(value.text.toString())
            }
        }
    }

    /**
     * Any direct dismiss() call is reported to onCancelClicked as a cancel.
     */
    override fun dismiss() {
        super.dismiss()
        onCancelClicked?.invoke()
    }
}
