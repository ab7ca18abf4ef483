/*
 * Lists users by name and department for a search screen. A tapped row reports its position, not
 * the user, to onItemClicked, so the caller has to look up the user at that index in the list it
 * passed to setUserList. setUserList only stores the list, so a refresh is left to the caller.
 */
package com.peldetor.deskassignment.features.floorplan

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.models.UserLight

class SearchUserRecyclerAdapter(var context: Context?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var userList: List<UserLight> = listOf()
    /**
     * The Int is the row index into the list last passed to setUserList.
     */
    var onItemClicked: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.list_item_user_search, parent, false)

        // This is the only holder type, which the cast in onBindViewHolder relies on.
        return UserViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val employee = userList[position]
        (holder as UserViewHolder).bindView(employee)
    }

    override fun getItemCount(): Int {
        return userList.size
    }

    fun setUserList(userList: List<UserLight>) {
        // The RecyclerView is not notified here, so rows stay as they are until the caller
        // triggers a notify.
        this.userList = userList
    }

    inner class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                onItemClicked?.invoke(adapterPosition)
            }
        }

        fun bindView(employee: UserLight) {
            itemView.findViewById<TextView>(R.id.tv_name).text = employee.name
            itemView.findViewById<TextView>(R.id.tv_department).text = employee.department
        }
    }

}
