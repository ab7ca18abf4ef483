/*
 * Lets an admin choose a user for a desk. The desk id and a starting user list arrive as
 * navigation arguments. A search box sends employee searches to EmployeeManager, and the results
 * come back through a callback that replaces the list shown in the adapter. Tapping a row moves on
 * to interval selection, carrying the desk id and that user's id. The shared callbacks on
 * EmployeeManager and ErrorManager are assigned in onResume. Only one search call is held at a
 * time.
 */
package com.peldetor.deskassignment.features.floorplan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.managers.EmployeeManager
import com.peldetor.deskassignment.managers.ErrorManager
import com.peldetor.deskassignment.models.UserLight
import retrofit2.Call

class AdminAssignUserSelectFragment : Fragment() {

    private val args: AdminAssignUserSelectFragmentArgs by navArgs()

    private var userList = listOf<UserLight>()
    private var selectedDeskId: Int? = 0

    private lateinit var searchUserRecyclerAdapter: SearchUserRecyclerAdapter
    /**
     * Holds the latest search request so that the next query can cancel it. It stays uninitialized
     * until the first query is typed or submitted.
     */
    lateinit var searchCall: Call<MutableList<UserLight>>

    //call details
    private val NO_OF_RESULTS = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enabling the options menu is what makes onCreateOptionsMenu get called, and that method
        // then clears the menu.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.fragment_admin_assign_user_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        setupResponses()
    }

    private fun initView() {
        requireView().findViewById<SearchView>(R.id.employeeSearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {

                // Before the first query no call exists yet, hence the isInitialized guard before
                // cancelling the previous request.
                if (::searchCall.isInitialized) {
                    searchCall.cancel()
                }

                searchCall = EmployeeManager.getEmployeesSearch(requireContext(),query,  NO_OF_RESULTS)
                // Returning false leaves the SearchView's own default handling of the event in
                // place.
                return false
            }

            // Every text change starts a new search. Typing "desk" issues four requests, and each
            // one cancels the request before it.
            override fun onQueryTextChange(newText: String): Boolean {

                if (::searchCall.isInitialized) {
                    searchCall.cancel()
                }

                searchCall = EmployeeManager.getEmployeesSearch(requireContext(),newText,  NO_OF_RESULTS)
                return false
            }
        })

        // get current assignment info
        selectedDeskId = args.deskId
        userList = args.users.toList()

        searchUserRecyclerAdapter = SearchUserRecyclerAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.employeeSearchRecyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.employeeSearchRecyclerView).adapter = searchUserRecyclerAdapter
        searchUserRecyclerAdapter.setUserList(userList)

        // The position indexes userList, which the search callback replaces, so a tap resolves
        // against the list currently handed to the adapter. selectedDeskId is set from the
        // required deskId argument, so the !! does not fail here.
        searchUserRecyclerAdapter.onItemClicked = { position ->
            val user = userList[position]

            val action = AdminAssignUserSelectFragmentDirections.actionAdminAssignUserSelectFragmentToAssignDeskIntervalSelectFragment(selectedDeskId!!, user.id)
            findNavController().navigate(action)
        }
    }

    private fun setupResponses() {
        // These callbacks live on shared managers and are set again on every resume, so responses
        // go to whichever screen assigned them last.
        EmployeeManager.onEmployeesSearchResponse = {
            userList = it
            searchUserRecyclerAdapter.setUserList(userList)
            searchUserRecyclerAdapter.notifyDataSetChanged()
        }

        // Any error hides the progress bar and shows the message as a short toast.
        ErrorManager.onErrorResponse = {
            requireView().findViewById<View>(R.id.employeeSearchProgressBar).visibility = View.GONE

            Toast.makeText(context,it,Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing the menu removes items contributed by the activity or other fragments, so this
        // screen shows no options.
        menu.clear()
    }
}
