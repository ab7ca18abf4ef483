/*
 * Shows departments, one name per row, and reports taps through onItemClicked. setDepartmentsList
 * replaces the whole list and redraws every row. Each row's click handler looks up the department
 * at the row's current position in itemList.
 */
package com.peldetor.deskassignment.features.floorplan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.models.Department

class SearchDepartmentRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * While this is null, taps on rows do nothing.
     */
    var onItemClicked: ((Department) -> Unit)? = null
    var itemList: List<Department> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_department,
                parent, false)
        return DepartmentsListViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DepartmentsListViewHolder).bindView(itemList[position])
    }

    override fun getItemCount(): Int = itemList.size

    fun setDepartmentsList(listOfItems: List<Department>) {
        this.itemList = listOfItems
        // notifyDataSetChanged redraws every row without per-item change animations.
        this.notifyDataSetChanged()
    }

    inner class DepartmentsListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(itemModel: Department) {
            itemView.findViewById<TextView>(R.id.tv_department).text = itemModel.name
        }

        init {
            itemView.setOnClickListener {
                // The listener is attached once per holder. It reads adapterPosition at click
                // time, so a recycled holder reports the row it currently shows.
                onItemClicked?.invoke(itemList[adapterPosition])
            }
        }
    }
}
