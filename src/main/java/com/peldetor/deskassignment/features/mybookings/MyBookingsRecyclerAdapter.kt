/*
 * Shows the user's bookings in a RecyclerView list, one row per MyBooking, and reports taps
 * through the onItemClick callback. setBookingsList replaces the whole list and redraws every row.
 * Each view holder reads from the adapter's current list both when it binds and when it is
 * clicked. Rows for permanent assignments get a grey background and "starting from" text, and they
 * show an end date only when one is set.
 */
package com.peldetor.deskassignment.features.mybookings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.models.MyBooking

class MyBookingsRecyclerAdapter(context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list starts empty, so no rows appear until setBookingsList is called.
     */
    private var listOfItems = listOf<MyBooking>()
    /**
     * While this is null, taps on rows do nothing.
     */
    var onItemClick: ((MyBooking) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.list_item_my_booking, parent, false
        )
        return UserListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listOfItems.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as UserListViewHolder).bindView(listOfItems[position])
    }

    fun setBookingsList(listOfItems: List<MyBooking>) {
        this.listOfItems = listOfItems
        // notifyDataSetChanged rebinds every row; without it the list would keep showing the old
        // data.
        notifyDataSetChanged()
    }

    inner class UserListViewHolder (itemView: View)  : RecyclerView.ViewHolder(itemView)  {

        init {
            itemView.setOnClickListener{
                // The NO_POSITION check skips taps on a row that is being removed or isn't laid
                // out yet, which would otherwise index the list with -1.
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClick?.invoke(listOfItems[adapterPosition])
            }
        }

        fun bindView(itemModel: MyBooking) {
            // Rows are recycled, so each branch sets the end-day visibility itself; otherwise a
            // reused row could keep an end date from a previous booking.
            if(itemModel.isPermanentAssign) {
                itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.light_grey))
                // An empty endDay takes the else branch, so only the "starting from" text shows
                // and the end-day view is hidden.
                if(itemModel.endDay.isNotEmpty()) {
                    itemView.findViewById<AppCompatTextView>(R.id.myBookingsStartDayTV).text =
                        itemView.context.resources.getString(R.string.starting_from,itemModel.startDay)
                    itemView.findViewById<AppCompatTextView>(R.id.myBookingsEndDayTV).text =
                        itemView.context.resources.getString(R.string.ending_on,itemModel.endDay)
                    itemView.findViewById<AppCompatTextView>(R.id.myBookingsEndDayTV).visibility =
                        View.VISIBLE
                }
                else {
                    itemView.findViewById<AppCompatTextView>(R.id.myBookingsStartDayTV).text =
                        itemView.context.resources.getString(R.string.starting_from, itemModel.startDay)
                    itemView.findViewById<AppCompatTextView>(R.id.myBookingsEndDayTV).visibility =
                        View.GONE
                }
            }
            else {
                itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.white))
                // A non-permanent booking shows the raw startDay, without the "starting from"
                // wording.
                itemView.findViewById<AppCompatTextView>(R.id.myBookingsStartDayTV).text = itemModel.startDay
                itemView.findViewById<AppCompatTextView>(R.id.myBookingsEndDayTV).visibility = View.GONE
            }
            itemView.findViewById<AppCompatTextView>(R.id.myBookingsDeskTV).text = itemModel.deskName
            itemView.findViewById<AppCompatTextView>(R.id.myBookingsLocationTV).text = itemModel.locationName
            itemView.findViewById<AppCompatTextView>(R.id.myBookingsIntervalTV).text = itemModel.interval
        }
    }
}
