/*
 * Shows the user's team in a searchable list and lets them change a member's employee type or
 * location. The list starts from navigation arguments, is filtered by the search view text, and is
 * replaced whenever UserManager reports a fresh team. Tapping a member stores it in selectedMember
 * and opens an action picker. The type path opens a status dialog; the location path fetches
 * locations and navigates to a country picker, whose choice comes back through
 * SharedViewModel.selectedLocation. Each status change shows the progress bar and, on success,
 * triggers a team reload that hides it again.
 */
package com.peldetor.deskassignment.features.myteam

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.features.dashboard.SharedViewModel
import com.peldetor.deskassignment.helpers.ActionPickerDialogFragment
import com.peldetor.deskassignment.managers.ErrorManager
import com.peldetor.deskassignment.managers.LocationManager
import com.peldetor.deskassignment.managers.UserManager
import com.peldetor.deskassignment.models.EmployeeStatus
import com.peldetor.deskassignment.models.TeamMember
import com.peldetor.deskassignment.network.requests.ChangeTeamMemberStatusRequest
import kotlinx.android.synthetic.main.fragment_my_team.view.*

class MyTeamFragment : Fragment(), ActionPickerDialogFragment.OperationsDialogListener {
    // Full unfiltered team; search filtering always reads from this list, not from the adapter's,
    // so clearing the query restores every member.
    private var memberList = listOf<TeamMember>()
    private lateinit var myTeamRecyclerAdapter: MyTeamRecyclerAdapter
    private lateinit var viewModel: SharedViewModel
    // Member last tapped in the list; the location observer and the status dialog both read it, so
    // it must be set before either runs.
    private var selectedMember: TeamMember? = null
    private val args: MyTeamFragmentArgs by navArgs()

    // String resource ids kept as text
    enum class MyTeamActions(val action: String) {
        // Each value is parsed with Integer.parseInt and passed to resources.getString, both to
        // build the dialog items and to match the tapped action text.
        LOCATION("2131820886"),
        TYPE("2131820607"),
        CANCEL("2131820599")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to the activity so a location chosen in another fragment reaches this one.
        viewModel =
            ViewModelProviders.of(requireActivity()).get(SharedViewModel::class.java)
        // The observer is bound to the fragment's lifecycle, not the view's; a location emitted
        // while no member is selected sends nothing.
        viewModel.selectedLocation.observe(this, Observer { locationId ->
            selectedMember?.let {
                val changeMemberLocationRequest =
                    ChangeTeamMemberStatusRequest(it.id, locationId, it.type.ordinal + 1)
                view!!.myTeamProgressBar.visibility = View.VISIBLE
                UserManager.changeMyTeamMemberStatus(
                    requireContext(),
                    changeMemberLocationRequest
                )
            }
        })

        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_my_team, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()

        // The managers hold single global handlers, reassigned on every resume so each callback
        // touches this instance's current view.
        ErrorManager.onErrorResponse = { error ->
            view!!.myTeamProgressBar.visibility = View.GONE
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
        }

        UserManager.onGetMyTeamResponse = { teamList ->
            // Update the member list also
            memberList = teamList

            val query = view!!.myTeamSearchView.query
            myTeamRecyclerAdapter.apply {
                // Reapplies the current search text to the new list so a refresh does not discard
                // the user's filter.
                if (!query.isNullOrEmpty()) {
                    setTeamList(teamList.filter { member ->
                        member.name.toLowerCase().contains(query, true) ||
                                member.userName.toLowerCase().contains(query, true)
                    })
                } else {
                    setTeamList(teamList)
                }
                notifyDataSetChanged()
            }

            view!!.myTeamProgressBar.visibility = View.GONE
            Toast.makeText(context, R.string.my_team_update_success, Toast.LENGTH_SHORT).show()
        }

        // The status change response carries no team data, so the team is fetched again; that
        // response hides the progress bar.
        UserManager.onChangeMyTeamMemberStatusResponse = {
            // Call the endpoint again to refresh the my team list
            UserManager.getMyTeam(requireContext())
        }

        // Countries arrive as a list and are passed to the navigation action as an array.
        LocationManager.onLocationsResponse = { countries ->
            // Navigate to select country fragment
            val navAction =
                MyTeamFragmentDirections.actionMyTeamFragmentToSelectCountryFragment(countries.toTypedArray())
            findNavController().navigate(navAction)

            view!!.myTeamProgressBar.visibility = View.GONE
        }
    }

    private fun initView() {
        // Search view
        view!!.myTeamSearchView.setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            // Filters case-insensitively on name or userName, e.g. the query "ann" matches the
            // name "Joanne".
            override fun onQueryTextChange(query: String): Boolean {
                myTeamRecyclerAdapter.apply {
                    if (query.isEmpty()) {
                        setTeamList(memberList)
                    } else {
                        setTeamList(memberList.filter { member ->
                            member.name.toLowerCase().contains(query, true) ||
                                    member.userName.toLowerCase().contains(query, true)
                        })
                    }
                    notifyDataSetChanged()
                }
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submission to the SearchView's default handling, since
                // filtering already runs on every change.
                return false
            }
        })

        // Seeds the list from navigation arguments; onGetMyTeamResponse overwrites it later.
        memberList = args.teamMembers.toList()

        myTeamRecyclerAdapter = MyTeamRecyclerAdapter(requireContext())
        view!!.myTeamRecyclerView.layoutManager = LinearLayoutManager(activity)
        view!!.myTeamRecyclerView.adapter = myTeamRecyclerAdapter
        // The query listener set above reads myTeamRecyclerAdapter only when text changes, which
        // happens after this assignment.
        myTeamRecyclerAdapter.setTeamList(memberList)

        myTeamRecyclerAdapter.onItemClick = { member ->
            showTeamActionsDialog(member)
        }
    }

    private fun showTeamActionsDialog(teamMember: TeamMember) {
        // Show dialog with available team member actions
        val items = ArrayList<String>().apply {
            add(resources.getString(Integer.parseInt(MyTeamActions.TYPE.action)))
            add(resources.getString(Integer.parseInt(MyTeamActions.LOCATION.action)))
            add(resources.getString(Integer.parseInt(MyTeamActions.CANCEL.action)))
        }
        // Stored before the dialog opens so onDialogActionClick and the later callbacks know which
        // member they act on.
        selectedMember = teamMember
        val actionPickerDialogFragment = ActionPickerDialogFragment()
        val bundle = Bundle()
        bundle.putString("title", teamMember.name)
        bundle.putStringArray("actions", items.toTypedArray())
        actionPickerDialogFragment.arguments = bundle
        // The picker calls onDialogActionClick on this fragment with the text of the chosen
        // action.
        actionPickerDialogFragment.listener = this
        actionPickerDialogFragment.setTargetFragment(this, 1)
        fragmentManager?.let { actionPickerDialogFragment.show(it, "DeskOperationsDialogFragment") }
    }

    fun showMemberStatusActionsDialog() {
        val statusChangeDialog = MyTeamStatusChangeDialog(requireContext())
        statusChangeDialog.mMessage.text =
            resources.getString(R.string.my_team_change_status_message, selectedMember?.name)
        // Option 1 maps to Flexible and option 2 to Fixed; the member's location is kept and the
        // type is sent as ordinal + 1.
        statusChangeDialog.onChangeStatus = { option ->
            lateinit var changeMemberStatusRequest: ChangeTeamMemberStatusRequest
            when (option) {
                // Option 1: flexible
                1 -> {
                    selectedMember?.let {
                        changeMemberStatusRequest = ChangeTeamMemberStatusRequest(
                            it.id, it.locationId,
                            EmployeeStatus.Flexible.ordinal + 1
                        )
                    }
                }
                // Option 2: fixed
                2 -> {
                    selectedMember?.let {
                        changeMemberStatusRequest = ChangeTeamMemberStatusRequest(
                            it.id, it.locationId,
                            EmployeeStatus.Fixed.ordinal + 1
                        )
                    }
                }
            }
            view!!.myTeamProgressBar.visibility = View.VISIBLE
            UserManager.changeMyTeamMemberStatus(requireContext(), changeMemberStatusRequest)
            statusChangeDialog.dismiss()
        }
        statusChangeDialog.show()
    }

    override fun onDialogActionClick(dialog: DialogInterface, action: String) {
        // Actions are matched by their displayed text, so these lookups must resolve to the same
        // strings built in showTeamActionsDialog.
        if (action == resources.getString(Integer.parseInt(MyTeamActions.TYPE.action))) {
            dialog.dismiss()
            showMemberStatusActionsDialog()
        } else if (action == resources.getString(Integer.parseInt(MyTeamActions.LOCATION.action))) {
            view!!.myTeamProgressBar.visibility = View.VISIBLE
            // The shared flag is set before locations are requested; the returned list then
            // triggers navigation through onLocationsResponse.
            viewModel.updateShouldChangeMemberLocation(true)
            LocationManager.getLocations(requireContext())
            dialog.dismiss()
        } else {
            // Any other action, including Cancel, cancels the dialog without a request.
            dialog.cancel()
        }
    }

    override fun onPause() {
        super.onPause()
        // Clears search focus so it is not kept while the fragment is paused.
        view!!.myTeamSearchView.clearFocus()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any options item tap first drops search focus, then falls through to the default
        // handling.
        if (view!!.myTeamSearchView.hasFocus()) {
            view!!.myTeamSearchView.clearFocus()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes every menu item so this screen shows none, even though the options menu is
        // enabled.
        menu.clear()
    }

}
