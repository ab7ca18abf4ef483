/*
 * Shows dashboard menu items as cards with a title and an image. setCardList turns the given Set
 * into a list in the set's iteration order and redraws all rows. An inactive item is disabled, and
 * for the ScanQR and ReleaseDesk actions it shows a disabled icon instead of its own image. A
 * click passes the item at the holder's current position to onItemClick.
 */
package com.peldetor.deskassignment.features.dashboard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.models.DashboardActions
import com.peldetor.deskassignment.models.MenuItem

class DashboardRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onItemClick: ((MenuItem) -> Unit)? = null
    private var listOfItems: List<MenuItem> = emptyList()    //stores the menu items from dashboard

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_dashboard, parent, false)

        return DashboardListViewHolder(view)
    }

    override fun getItemCount(): Int = listOfItems.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val itemViewHolder = viewHolder as DashboardListViewHolder
        itemViewHolder.bindView(listOfItems[position])
    }

    fun setCardList(listOfItems: Set<MenuItem>) {
        // The row order is the iteration order of the set, and the set rules out duplicate items.
        this.listOfItems = listOfItems.toList()
        notifyDataSetChanged()
    }

    inner class DashboardListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // The position is read when the click happens, so the callback gets the item the
                // recycled holder now shows.
                onItemClick?.invoke(listOfItems[adapterPosition])
            }
        }

        fun bindView(itemModel: MenuItem) {
            itemView.findViewById<TextView>(R.id.cardTitle).text = itemModel.name
            if(itemModel.active)
                // An active item shows its own image resource.
                itemView.findViewById<ImageView>(R.id.imageCard).setImageResource(itemModel.image)
            else {
                when (itemModel.action) {
                    DashboardActions.ScanQR -> itemView.findViewById<ImageView>(R.id.imageCard).setImageResource(R.drawable.ic_scanqr_icn_disabled)
                    DashboardActions.ReleaseDesk -> itemView.findViewById<ImageView>(R.id.imageCard).setImageResource(R.drawable.ic_release_icn_disabled)
                    else -> {}
                }
            }
            // Set on every bind so a recycled holder does not keep the last item's state. A
            // disabled view does not fire its click listener on touch, so inactive cards never
            // reach onItemClick.
            itemView.isEnabled = itemModel.active
        }
    }
}
