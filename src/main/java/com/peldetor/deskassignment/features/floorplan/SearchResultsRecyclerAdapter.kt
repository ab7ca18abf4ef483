/*
 * Shows search results as a flat list where header rows stand between groups of plain result rows.
 * setResultList swaps the whole list and redraws every row. Each row's holder reads the adapter's
 * itemList when clicked and passes that SearchResult to onItemClicked. A row whose type is
 * DESK_HEADER, EMPLOYEE_HEADER or DEPARTMENTS_HEADER shows a fixed string resource in grey; any
 * other row shows its own itemValue in the accent colour.
 */
package com.peldetor.deskassignment.features.floorplan

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.peldetor.deskassignment.R

class SearchResultsRecyclerAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigning this directly does not tell the RecyclerView to redraw, so new lists should go
     * through setResultList.
     */
    var itemList: List<SearchResult> = listOf()
    /**
     * Null by default, and while it stays null taps on rows do nothing.
     */
    var onItemClicked: ((SearchResult) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(
                R.layout.list_item_search_result,
                parent,
                false
            )

        // Every row uses this one holder type, which the cast in onBindViewHolder depends on.
        return ResultListViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemModel = itemList[position]
        (holder as ResultListViewHolder).bindView(itemModel)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    fun setResultList(listOfItems: List<SearchResult>) {
        this.itemList = listOfItems
        // With no diffing, every visible row is rebound, even if only one item changed.
        notifyDataSetChanged()
    }

    inner class ResultListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // The position is read at tap time rather than stored at bind time, so the item
                // passed is the one at that index in the current list.
                onItemClicked?.invoke(itemList[adapterPosition])
            }
        }

        fun bindView(itemModel: SearchResult) {

            // This value is overwritten by whichever branch below matches.
            itemView.findViewById<TextView>(R.id.tv_item).text = itemModel.itemValue
            // Holders are recycled, so every branch sets both text and colour; otherwise a plain
            // row reused from a header would stay grey.
            when (itemModel.itemType) {
                ItemTypes.DESK_HEADER -> {
                    // Header rows ignore itemValue and show a localised label taken from the
                    // adapter's context.
                    itemView.findViewById<TextView>(R.id.tv_item).text =
                        context.resources.getString(R.string.desks)
                    itemView.findViewById<TextView>(R.id.tv_item).setTextColor(
                        itemView.context.resources.getColor(R.color.cardGrey)
                    )
                }
                ItemTypes.EMPLOYEE_HEADER -> {
                    itemView.findViewById<TextView>(R.id.tv_item).text =
                        context.resources.getString(R.string.employees)
                    itemView.findViewById<TextView>(R.id.tv_item).setTextColor(
                        itemView.context.resources.getColor(R.color.cardGrey)

                    )
                }
                ItemTypes.DEPARTMENTS_HEADER -> {
                    itemView.findViewById<TextView>(R.id.tv_item).text =
                        context.resources.getString(R.string.departments)
                    itemView.findViewById<TextView>(R.id.tv_item).setTextColor(
                        itemView.context.resources.getColor(R.color.cardGrey)

                    )
                }
                else -> {
                    itemView.findViewById<TextView>(R.id.tv_item).text = itemModel.itemValue
                    itemView.findViewById<TextView>(R.id.tv_item).setTextColor(
                        itemView.context.resources.getColor(R.color.colorAccent)

                    )
                }
            }
        }
    }
}
