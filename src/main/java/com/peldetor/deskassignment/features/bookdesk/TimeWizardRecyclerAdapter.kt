/*
 * Shows a list of Day rows, each with a name and a checkbox. Days that are not available are
 * dimmed and cannot be clicked, and weekend days get their own background color. setList replaces
 * the whole list and redraws every row. setContext must be called before the first row is bound,
 * because binding reads the lateinit context to resolve colors. A click reports the Day at the
 * holder's current position through onItemClick.
 */
package com.peldetor.deskassignment.features.bookdesk

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.models.Day

class TimeWizardRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set only by setContext. toggleColor reads it on every bind, so binding before setContext
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    /**
     * When this is null, clicks are ignored.
     */
    var onItemClick: ((Day) -> Unit)? = null
    private var listOfItems: List<Day> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_book_day, parent, false)

        return DayListViewHolder(view)
    }

    override fun getItemCount(): Int = listOfItems.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val itemViewHolder = viewHolder as DayListViewHolder
        itemViewHolder.bindView(listOfItems[position])
    }

    fun setList(listOfItems: List<Day>) {
        this.listOfItems = listOfItems
        // Redraws every row, with no per-item change tracking.
        notifyDataSetChanged()
    }

    fun setContext(context: Context) {
        this.context = context
    }

    inner class DayListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // The listener is attached once per holder, when the holder is created. It reads
            // adapterPosition at click time, so it follows whatever Day the recycled holder is
            // bound to now.
            itemView.setOnClickListener {
                // The position is NO_POSITION while the holder is being removed or waiting for
                // layout, so the click is dropped instead of indexing the list.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    onItemClick?.invoke(listOfItems[adapterPosition])
                }
            }
        }

        fun bindView(itemModel: Day) {
            // Clickability and alpha are reset on every bind. Without this, a recycled holder
            // would keep the state of the day it showed before.
            toggleView(itemModel.isAvailable)
            itemView.findViewById<AppCompatTextView>(R.id.dayTextView).text = itemModel.name
            itemView.findViewById<AppCompatCheckBox>(R.id.dayCheckbox).isChecked = itemModel.checked
            toggleColor(itemModel.isWeekend)
        }

        private fun toggleView(enabled: Boolean) {
            if(enabled) {
                // Both branches set isClickable, because setOnClickListener made the view
                // clickable. Only false blocks clicks on unavailable days, and 0.5 alpha dims
                // them.
                itemView.isClickable = true
                itemView.alpha = 1.0f
            } else {
                itemView.isClickable = false
                itemView.alpha = 0.5f
            }
        }

        private fun toggleColor(weekend: Boolean) {
            if(weekend) {
                // On API 21 and above the background is tinted. Below that, setBackgroundColor
                // replaces the background with a solid color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    itemView.backgroundTintList = context.resources.getColorStateList(R.color.weekend_color)
                } else {
                    itemView.setBackgroundColor(context.resources.getColor(R.color.weekend_color));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    itemView.backgroundTintList = context.resources.getColorStateList(R.color.white)
                } else {
                    itemView.setBackgroundColor(context.resources.getColor(R.color.white));
                }
            }
        }
    }
}
