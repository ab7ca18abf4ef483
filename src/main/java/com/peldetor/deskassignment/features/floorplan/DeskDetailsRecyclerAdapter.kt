/*
 * Displays desk bookings as rows showing name, department and time interval, plus one button whose
 * visibility and label depend on three flags. Callers must set the flags with setRecyclerParams
 * before any row is bound, because bindView unwraps them with !! and throws while any is still
 * null. setBookingsList replaces the whole list and redraws every row. A tap on a row's button
 * hands that row's booking to onItemClick.
 */
package com.peldetor.deskassignment.features.floorplan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.models.DeskBooking
import com.peldetor.deskassignment.network.responses.EmployeeResponse

class DeskDetailsRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listOfItems = emptyList<DeskBooking>()
    private var isFixed: Boolean? = null
    private var isTeamLead: Boolean? = null
    private var isAdmin: Boolean? = null
    /**
     * Receives the booking of the row whose button was tapped; taps do nothing while this is null.
     */
    var onItemClick: ((DeskBooking) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_desk_details, parent, false)
        return UserListViewHolder(view)
    }

    override fun getItemCount(): Int = listOfItems.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as UserListViewHolder).bindView(listOfItems[position])
    }

    fun setBookingsList(listOfItems: List<DeskBooking>) {
        this.listOfItems = listOfItems
        notifyDataSetChanged()
    }

    fun setRecyclerParams(isFixed: Boolean, isTeamLead: Boolean, isAdmin: Boolean) {
        this.isFixed = isFixed
        this.isTeamLead = isTeamLead
        this.isAdmin = isAdmin
    }

    inner class UserListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<AppCompatButton>(R.id.deskDetailsCancel).setOnClickListener {
                onItemClick?.let {
                    it(listOfItems[adapterPosition])
                }
            }
        }

        fun bindView(itemModel: DeskBooking) {
            itemView.findViewById<AppCompatTextView>(R.id.deskDetailsUserNameTV)
                .text = EmployeeResponse.getFullName(itemModel.employeeName)
            itemView.findViewById<AppCompatTextView>(R.id.deskDetailsDepartment)
                .text = itemModel.employeeDepartment
            // Both branches format the same startHour and endHour; only the format string differs
            // between permanent assignments and bookings.
            if (itemModel.isPermanentAssign)
                itemView.findViewById<AppCompatTextView>(R.id.deskDetailsInterval).text =
                    String.format(itemView.context.getString(R.string.assign_interval),itemModel.startHour, itemModel.endHour)
            else
                itemView.findViewById<AppCompatTextView>(R.id.deskDetailsInterval).text =
                    String.format(itemView.context.getString(R.string.book_interval),itemModel.startHour, itemModel.endHour)

            // Button rules: a fixed desk with a team lead shows unassign; otherwise an admin sees
            // unassign on fixed desks and cancel on others; anyone else gets no button. For
            // example, isFixed false, isTeamLead true and isAdmin true shows cancel.
            if (isFixed!! && isTeamLead!!) {
                itemView.findViewById<AppCompatButton>(R.id.deskDetailsCancel).visibility = View.VISIBLE
                itemView.findViewById<AppCompatButton>(R.id.deskDetailsCancel).text = itemView.context.resources.getString(R.string.unassign)
            } else if (isAdmin!!) {
                itemView.findViewById<AppCompatButton>(R.id.deskDetailsCancel).visibility = View.VISIBLE
                if(isFixed!!)
                    itemView.findViewById<AppCompatButton>(R.id.deskDetailsCancel).text = itemView.context.resources.getString(R.string.unassign)
                else
                    itemView.findViewById<AppCompatButton>(R.id.deskDetailsCancel).text = itemView.context.resources.getString(R.string.cancel)
            } else {
                // Holders are reused, so a button shown for an earlier row must be hidden
                // explicitly here.
                itemView.findViewById<AppCompatButton>(R.id.deskDetailsCancel).visibility = View.GONE
            }
        }
    }
}
