/*
 * Lists LocationItem names as plain text rows from list_item_floor_plan and passes the tapped item
 * to onItemClick. It works like CountryRecyclerAdapter without the image, and setCardList replaces
 * the list wholesale and redraws every row.
 */
package com.peldetor.deskassignment.features.dashboard.location

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.models.LocationItem

class FloorRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listOfItems = listOf<LocationItem>()
    var onItemClick: ((LocationItem) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_floor_plan, parent, false)
        return LocationListViewHolder(v)
    }

    inner class LocationListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // The position is looked up at tap time, so after setCardList a tap resolves
                // against the new list.
                onItemClick?.invoke(listOfItems[adapterPosition])
            }
        }

        fun bindView(item: LocationItem) {
            itemView.findViewById<TextView>(R.id.name).text = item.name
        }
    }

    override fun getItemCount(): Int {
        return listOfItems.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val listViewHolder = viewHolder as LocationListViewHolder
        listViewHolder.bindView(listOfItems[position])
    }

    /**
     * Stores the given list and redraws all rows; an empty list leaves the RecyclerView with no
     * rows.
     */
    fun setCardList(listOfItems: List<LocationItem>) {
        this.listOfItems = listOfItems
        this.notifyDataSetChanged()
    }

}
