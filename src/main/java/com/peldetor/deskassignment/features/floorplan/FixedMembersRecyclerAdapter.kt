/*
 * Lists plain name strings as tappable rows and passes the tapped name to onItemClick. setTeamList
 * swaps in a new list and redraws all rows. Each holder sets its click listener once in init and
 * reads the list only at tap time.
 */
package com.peldetor.deskassignment.features.floorplan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.peldetor.deskassignment.R

class FixedMembersRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listOfItems = emptyList<String>()
    var onItemClick: ((String) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_assign_desk_select_name, parent, false)
        return UserListViewHolder(view)
    }

    override fun getItemCount(): Int = listOfItems.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as UserListViewHolder).bindView(listOfItems[position])
    }

    fun setTeamList(listOfItems: List<String>) {
        this.listOfItems = listOfItems
        notifyDataSetChanged()
    }

    inner class UserListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                onItemClick?.let {
                    // A tap while the row has no position, such as during removal, is ignored
                    // rather than indexing the list with -1.
                    if (adapterPosition != RecyclerView.NO_POSITION) it(listOfItems[adapterPosition])
                }
            }
        }

        fun bindView(itemModel: String) {
            itemView.findViewById<TextView>(R.id.fixedMemberNameTW).text = itemModel
        }
    }
}
