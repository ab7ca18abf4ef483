/*
 * Shows a list of team members in a RecyclerView, one list_item_my_team row per member.
 * setTeamList replaces the whole list and redraws the rows. Each view holder fills its row from
 * the member at its position. On a tap, it passes that member to onItemClick if a callback is set.
 * The context given to the constructor supplies the type label strings.
 */
package com.peldetor.deskassignment.features.myteam

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.models.EmployeeStatus
import com.peldetor.deskassignment.models.TeamMember

class MyTeamRecyclerAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty, so no rows show until setTeamList is called; after that it holds the list
     * passed in, as given.
     */
    private var listOfItems = emptyList<TeamMember>()

    var onItemClick: ((TeamMember) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_my_team, parent, false)
        return UserListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listOfItems.size

    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val itemModel = listOfItems[position]
        (viewHolder as UserListViewHolder).bindView(itemModel)
    }

    inner class UserListViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION while a row is being removed or not yet laid out,
                // so the check avoids indexing the list with -1; the member is looked up at click
                // time, so it comes from the current list.
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClick?.invoke(listOfItems[adapterPosition])
            }
        }

        fun bindView(itemModel: TeamMember) {

            itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.white))
            itemView.findViewById<AppCompatTextView>(R.id.myTeamNameTV).text = itemModel.name
            itemView.findViewById<AppCompatTextView>(R.id.myTeamUsernameTV).text =
                itemModel.userName

            // Rows are recycled, so the else branch sets the location view back to VISIBLE;
            // without it a row hidden for a member with no location would stay hidden for later
            // members.
            if (itemModel.locationName.isNullOrEmpty()) {
                itemView.findViewById<AppCompatTextView>(R.id.myTeamLocationTV).visibility = View.GONE

            } else {
                itemView.findViewById<AppCompatTextView>(R.id.myTeamLocationTV).text =
                    itemModel.locationName
                itemView.findViewById<AppCompatTextView>(R.id.myTeamLocationTV).visibility = View.VISIBLE
            }
            // Each handled status overwrites the type text, so a recycled row does not keep the
            // previous member's label.
            when (itemModel.type) {
                EmployeeStatus.Flexible -> {
                    itemView.findViewById<AppCompatTextView>(R.id.myTeamTypeTV).text =
                        context.resources.getString(R.string.my_team_flexible)
                }
                EmployeeStatus.Fixed -> {
                    itemView.findViewById<AppCompatTextView>(R.id.myTeamTypeTV).text =
                        context.resources.getString(R.string.my_team_fixed)
                }
            }
        }
    }

    fun setTeamList(listOfItems: List<TeamMember>) {
        this.listOfItems = listOfItems
        // notifyDataSetChanged rebinds every row without item animations, since no difference
        // between the old and new lists is computed.
        notifyDataSetChanged()
    }
}
