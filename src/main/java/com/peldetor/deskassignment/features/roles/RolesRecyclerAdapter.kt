/*
 * Shows a list of employees, each with name, username and a role line, and reports a tapped row's
 * position through onItemClicked. The list comes from userList, which callers assign. Nothing here
 * calls a notify method when userList changes. The role line shows the employee label when there
 * is exactly one role, and otherwise joins the other role names with dashes.
 */
package com.peldetor.deskassignment.features.roles

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.network.responses.EmployeeResponse

class RolesRecyclerAdapter(var context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var userList: List<EmployeeResponse> = emptyList()
    var onItemClicked: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
         return UserViewHolder(
             LayoutInflater.from(parent.context).inflate(R.layout.list_item_user_roles, parent, false)
         )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as UserViewHolder).bindView(userList[position])
    }

    /**
     * Inner, so the click listener and bindView can reach the adapter's onItemClicked and context.
     */
    inner class  UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener{
                // adapterPosition is RecyclerView.NO_POSITION (-1) if the item was removed before
                // the click is handled; such a click is dropped.
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClicked?.invoke(adapterPosition)
            }
        }

        fun bindView(employee : EmployeeResponse){
            itemView.findViewById<TextView>(R.id.tv_name).text = employee.name
            itemView.findViewById<TextView>(R.id.tv_user_name).text = employee.username
            var empString = StringBuilder()
            // With exactly one role the employee label is shown whatever that role's name is; a
            // null context leaves the text null.
            if(employee.roles.size == 1){
                itemView.findViewById<TextView>(R.id.tv_role).text = context?.resources?.getString(R.string.roles_employee)
            }
            else{
                user_roles@ for (it in employee.roles) {
                    // Skips roles whose name equals the localized employee string, so for roles
                    // Employee, Admin, FacilityAdmin the result is "Admin-FacilityAdmin".
                    if(it.name != (context?.resources?.getString(R.string.roles_employee))){
                        empString.append(it.name + "-")
                    }
                }
                // drop the trailing separator
                if (empString.isNotEmpty()) {
                    // Removes only the last dash; if every role was skipped or the list is empty,
                    // the role line stays blank.
                    empString.delete(empString.length-1,empString.length)
                }
                itemView.findViewById<TextView>(R.id.tv_role).text = empString
            }
        }
    }
    /**
     * Counts userList as it is now, so the count matches the list that onBindViewHolder indexes
     * into.
     */
    override fun getItemCount(): Int = userList.count()
}
