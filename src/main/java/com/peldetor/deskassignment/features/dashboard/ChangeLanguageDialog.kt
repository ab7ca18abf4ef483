/*
 * Shows a title-less, wrap-content dialog with three language buttons and a cancel button. Any
 * click closes the dialog. A language button then reports its index to onLanguageChoosed: 0 for
 * English, 1 for Spanish and 2 for Portuguese.
 */
package com.peldetor.deskassignment.features.dashboard

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import com.peldetor.deskassignment.R

class ChangeLanguageDialog(context1: Context) : Dialog(context1), View.OnClickListener {

    private val context1 = context1

    /**
     * When this is null, choosing a language only closes the dialog.
     */
    var onLanguageChoosed: ((Int) -> Unit)? = null

    init {
        // requestWindowFeature has to be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_change_language)

        window?.setLayout(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        findViewById<Button>(R.id.setLanguageEnglishButton).setOnClickListener(this)
        findViewById<Button>(R.id.setLanguageSpanishButton).setOnClickListener(this)
        findViewById<Button>(R.id.setLanguagePortugueseButton).setOnClickListener(this)
        findViewById<Button>(R.id.setCancelButton).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Every click closes the dialog first, so the callback runs after the dialog has started
        // dismissing.
        dismiss()
        // The clicked view is compared with each button found by id, and the first match decides
        // the index.
        when (v) {
            findViewById<Button>(R.id.setLanguageEnglishButton) -> onLanguageChoosed?.invoke(0)
            findViewById<Button>(R.id.setLanguageSpanishButton) -> onLanguageChoosed?.invoke(1)
            findViewById<Button>(R.id.setLanguagePortugueseButton) -> onLanguageChoosed?.invoke(2)
            findViewById<Button>(R.id.setCancelButton) -> dismiss()
        }
    }

}
