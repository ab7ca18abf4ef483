/*
 * Shows a titled list dialog built from the fragment's "title" and "actions" arguments, and hands
 * the chosen action string to the listener. The arguments are read only when the dialog is
 * created.
 */
package com.peldetor.deskassignment.helpers

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class ActionPickerDialogFragment : DialogFragment()
{
    /**
     * Must be assigned before the user taps an item, because a tap with this lateinit still unset
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var listener: OperationsDialogListener
    private var title: String = ""
    private var actions: Array<String>? = null

    interface OperationsDialogListener {
        fun onDialogActionClick(dialog: DialogInterface, action: String)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Missing arguments give an empty title and null actions, and null actions produce a
        // dialog with no items.
        title = arguments?.getString("title") ?: ""
        actions = arguments?.getStringArray("actions")

        return activity?.let { activity ->
            val builder = AlertDialog.Builder(activity)
            // The tapped index is mapped back into the same actions array, so the listener gets
            // the text rather than the position: with ["Edit", "Delete"], tapping the second item
            // sends "Delete".
            builder.setTitle(title).setItems(actions) { dialog, i ->
                actions?.get(i)?.let { action -> listener.onDialogActionClick(dialog, action) }
            }

            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }
}
