/*
 * Shows a paged list of employees and lets the user change each one's admin roles through a
 * dialog. The list starts from the navigation arguments. Scrolling to the last row calls loadMore,
 * which asks EmployeeManager for the next page; the result arrives later through callbacks that
 * initView assigns on EmployeeManager and ErrorManager. A row tap opens shdowDialog, whose save
 * sends a roles update, and the update's response rebuilds that employee's roles and refreshes the
 * row. initView must run before any load, since the callbacks and the scroll listener are set
 * there.
 */
package com.peldetor.deskassignment.features.roles

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.managers.EmployeeManager
import com.peldetor.deskassignment.managers.ErrorManager
import com.peldetor.deskassignment.managers.UserManager
import com.peldetor.deskassignment.network.responses.EmployeeResponse
import com.peldetor.deskassignment.network.responses.EmployeeRoleModel

class MyRolesFragment : Fragment() {
    /**
     * Backing list shared with the adapter by reference, so appends and replacements made here
     * show up after a notify call.
     */
    var userList: ArrayList<EmployeeResponse>? = null
    val rolesArgs: MyRolesFragmentArgs by navArgs()
    /**
     * Set by loadMore and cleared only when a page arrives; the scroll listener sends no request
     * while it is true.
     */
    var isLoading = false
    /**
     * Page number for the next loadMore call; it rises only after a page arrives, so a failed
     * request is retried with the same number.
     */
    var pageNumber = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_user_roles, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initView() {
        // This is copied into a mutable list so later pages can be appended and rows replaced. A
        // recreated view keeps the pages and edits already loaded, which pageNumber counts.
        userList = userList ?: ArrayList(rolesArgs.employeesResponse.toList())

        val adapter = RolesRecyclerAdapter(context)
        adapter.userList = userList!!
        view!!.findViewById<RecyclerView>(R.id.rv_user_roles).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.rv_user_roles).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // The adapter passes the tapped row's index, which is also the index into userList.
        adapter.onItemClicked = {
            shdowDialog(it)
        }

        initScrollListener()
        isLoading = false

        view!!.findViewById<ImageView>(R.id.btn_retry).setOnClickListener {
            view!!.findViewById<ImageView>(R.id.btn_retry).visibility = View.INVISIBLE
            loadMore()
        }

        // A failure leaves isLoading true, so scrolling sends no new request; only the retry
        // button made visible here calls loadMore again.
        ErrorManager.onErrorResponse = {
            Toast.makeText(requireContext(), resources.getString(R.string.error_employees),
                Toast.LENGTH_SHORT).show()
            view!!.findViewById<ProgressBar>(R.id.roles_progress_loading).visibility =
                View.INVISIBLE

            view!!.findViewById<ImageView>(R.id.btn_retry).visibility =
                View.VISIBLE
        }

        EmployeeManager.onEmployeesResponse = {
            userList!!.addAll(it)
            adapter.notifyDataSetChanged()
            isLoading = false

            view!!.findViewById<ProgressBar>(R.id.roles_progress_loading).visibility =
                View.INVISIBLE

            pageNumber++
        }

        // position is the index that shdowDialog passed to updateRoles, so it names the row that
        // was edited.
        EmployeeManager.onRolesUpdateResponse = { position, body ->
            view!!.findViewById<ProgressBar>(R.id.roles_progress_loading).visibility =
                View.INVISIBLE
            val employee = userList!![position]
            val rolesList = body.get("roles") as JsonArray

            // Keep the non-admin roles; the admin roles are rebuilt from the response
            val roles = employee.roles.filter { it.roleId == 1 || it.roleId == 2 }.toMutableList()

            for (i: JsonElement in rolesList) {
                // Each id in the response's roles array becomes a role model scoped to the current
                // user's location. Id 3 gets the facility-admin label, 4 gets the admin label, and
                // other ids are ignored.
                if (i.asInt == 3) {
                    roles.add(
                        EmployeeRoleModel(3, employee.id,
                            resources.getString(R.string.roles_facility_admin),
                            listOf(UserManager.currentUser!!.locationId))
                    )
                }
                if (i.asInt == 4) {
                    roles.add(
                        EmployeeRoleModel(4, employee.id,
                            resources.getString(R.string.roles_admin),
                            listOf(UserManager.currentUser!!.locationId))
                    )
                }
            }

            employee.roles = roles.toTypedArray()

            userList!!.removeAt(position)
            userList!!.add(position, employee)
            adapter.notifyItemChanged(position)
        }
    }

    private fun initScrollListener() {
        view!!.findViewById<RecyclerView>(R.id.rv_user_roles)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                    if (!isLoading) {
                        if (layoutManager != null) {
                            // For example, with 10 rows the load fires once row index 9 is fully
                            // visible.
                            if (layoutManager.findLastCompletelyVisibleItemPosition() == userList!!.size - 1) {
                                loadMore()
                            }
                        }
                    }
                }
            })
    }

    private fun loadMore() {
        isLoading = true
        view!!.findViewById<ProgressBar>(R.id.roles_progress_loading).visibility =
            View.VISIBLE

        // Requests page pageNumber with a page size of 10; the result comes back through
        // onEmployeesResponse or ErrorManager.onErrorResponse.
        EmployeeManager.getEmployees(requireContext(), pageNumber, 10)
    }

    private fun shdowDialog(position: Int) {
        val employee = userList?.get(position)
        val rolesDialog = RolesChangeDialog(requireContext())

        val message = resources.getString(R.string.change_user_roles, employee?.name)
        rolesDialog.mMessage.text = message

        // Pre-checks the boxes from the employee's current roles: id 4 checks admin and id 3
        // checks facility admin.
        employee?.roles?.let {
            for (i in it) {
                if (i.roleId == 4) {
                    rolesDialog.mCbAdmin.isChecked = true
                }
                if (i.roleId == 3) {
                    rolesDialog.mCbFacilityAdmin.isChecked = true
                }
            }
        }

        // Builds a body listing the checked role ids. For example, both boxes checked gives
        // {"employeeId": id, "roles": [4, 3]}, and an empty roles array is sent when neither box
        // is checked.
        rolesDialog.onSaveClicked = { _, _ ->

            view!!.findViewById<ProgressBar>(R.id.roles_progress_loading).visibility =
                View.VISIBLE

            val body = JsonObject()
            val roles = JsonArray()
            if (rolesDialog.mCbAdmin.isChecked) {
                roles.add(4)
            }
            if (rolesDialog.mCbFacilityAdmin.isChecked) {
                roles.add(3)
            }

            body.addProperty("employeeId", employee!!.id)
            body.add("roles", roles)

            EmployeeManager.updateRoles(requireContext(), position, body)
        }
        rolesDialog.show()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes any items already in the menu, so none show while this fragment is on screen.
        menu.clear()
    }
}
