package com.peldetor.deskassignment.features.floorplan

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.managers.BookingManager

/**
 * Lists the departments from the server for a desk being made dedicated, and reports the picked
 * department's id through onDepartmentSelected. A failed request reaches ErrorManager.
 */
class DedicatedDepartmentDialog(context: Context) : Dialog(context) {

    var mMessage: TextView
    private var onDepartmentSelected: ((Int) -> Unit)? = null
    private var departmentId: Int? = null
    private val adapter = SearchDepartmentRecyclerAdapter()

    init {
        // Must run before setContentView, which fixes the window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_dedicated_department)
        mMessage = findViewById(R.id.tv_dedicated_department)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val recyclerView = findViewById<RecyclerView>(R.id.rv_departments)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // Closes before reporting, so the caller's progress shows over the floor plan.
        adapter.onItemClicked = { department ->
            dismiss()
            onDepartmentSelected?.invoke(department.departmentId)
        }
        findViewById<Button>(R.id.btn_cancel).setOnClickListener { dismiss() }

        // The list opens at the desk's current department, when it has one among them.
        BookingManager.onDepartmentsResponse = { departments ->
            adapter.setDepartmentsList(departments)
            val current = departments.indexOfFirst { it.departmentId == departmentId }
            if (current >= 0) {
                recyclerView.scrollToPosition(current)
            }
        }
        BookingManager.getDepartments(context)
    }

    /**
     * The department the desk is dedicated to now, if any.
     */
    fun setDepartmentId(departmentId: Int?) {
        this.departmentId = departmentId
    }

    fun setOnDepartmentSelected(listener: (Int) -> Unit) {
        onDepartmentSelected = listener
    }
}
