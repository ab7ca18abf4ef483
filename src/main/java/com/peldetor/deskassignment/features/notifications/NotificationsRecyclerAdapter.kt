/*
 * Shows notifications in a RecyclerView, one inflated row per item, with a reformatted date and
 * unread messages in bold. setNotificationsList replaces the whole list and redraws every row, and
 * a row click passes the tapped item and its position to the optional onItemClick callback.
 */
package com.peldetor.deskassignment.features.notifications

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.managers.NotificationsManager
import com.peldetor.deskassignment.models.Notification
import java.util.ArrayList

class NotificationsRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onItemClick: ((Notification, Int) -> Unit)? = null
    var listOfItems: MutableList<Notification> = ArrayList()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =  LayoutInflater.from(parent.context).inflate(R.layout.list_item_notification, parent, false)
        return NotificationsListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listOfItems.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as NotificationsListViewHolder).bindView(listOfItems[position])
    }

    fun setNotificationsList(listOfItems: MutableList<Notification>){
        this.listOfItems = listOfItems
        notifyDataSetChanged()
    }

    inner class NotificationsListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        init {
            itemView.setOnClickListener {
                // A click can arrive while the row's item is being removed or rebound, when
                // adapterPosition is NO_POSITION and indexing the list would throw.
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClick?.invoke(listOfItems[adapterPosition], adapterPosition)
            }
        }

        fun bindView(itemModel: Notification){
            itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.white))
            // Passes createdAt with an input pattern that has seven fractional-second digits and a
            // display pattern of weekday, day, month name and year.
            itemView.findViewById<AppCompatTextView>(R.id.tv_notif_date).text = NotificationsManager.getDisplayDateFormat(itemModel.createdAt,"yyyy-MM-dd'T'HH:mm:ss.SSSSSSS","EEE dd MMM yyyy")
            itemView.findViewById<AppCompatTextView>(R.id.tv_notif_message).text = itemModel.message
            // Both branches set the typeface because recycled rows keep the previous item's style,
            // so without the else branch a read message could stay bold.
            if(!itemModel.isRead) {
                itemView.findViewById<AppCompatTextView>(R.id.tv_notif_message).setTypeface(itemView.findViewById<AppCompatTextView>(R.id.tv_notif_message).getTypeface(), Typeface.BOLD)
            } else
                itemView.findViewById<AppCompatTextView>(R.id.tv_notif_message).setTypeface(null, Typeface.NORMAL)
        }

    }



}
