/*
 * Shows LocationItem rows, each with a name and a Glide-loaded image, and reports taps through
 * onItemClick. setCardList replaces the whole list and redraws. Holders read listOfItems when a
 * tap happens, so a tap resolves against the list held at that moment.
 */
package com.peldetor.deskassignment.features.dashboard.location

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.models.LocationItem
import com.peldetor.deskassignment.network.Constants

class CountryRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listOfItems = listOf<LocationItem>()
    var onItemClick: ((LocationItem) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_location, parent, false)
        return LocationListViewHolder(v)
    }

    inner class LocationListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // adapterPosition is read at tap time, not captured at bind, so a recycled holder
                // reports the row it currently shows.
                onItemClick?.invoke(listOfItems[adapterPosition])
            }
        }

        fun bindView(itemModel: LocationItem) {
            itemView.findViewById<TextView>(R.id.location_name).text = itemModel.name

            // Any trailing slash is stripped from BASE_URL before imageUrl is appended, so base/
            // plus /a.png becomes base/a.png.
            Glide.with(itemView.context)
                .load(Uri.parse(Constants.BASE_URL.removeSuffix("/") + itemModel.imageUrl))
                .into(itemView.findViewById<ImageView>(R.id.location_image))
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
     * Keeps the given list by reference and calls notifyDataSetChanged, so every visible row is
     * rebound.
     */
    fun setCardList(listOfItems: List<LocationItem>) {
        this.listOfItems = listOfItems
        this.notifyDataSetChanged()
    }

}
