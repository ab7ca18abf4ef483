/*
 * Shows the fixed team members from the navigation arguments as a list of names and, when one is
 * tapped, navigates on to the interval-select screen with the desk id and that member's id.
 * onViewCreated maps the members to names for FixedMembersRecyclerAdapter. It then installs a
 * click callback that maps the tapped name back to a member. The options menu is emptied while
 * this screen is shown.
 */
package com.peldetor.deskassignment.features.floorplan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.peldetor.deskassignment.R

class AssignDeskNameSelectFragment : Fragment() {

    /**
     * Parsed lazily from the fragment's arguments bundle through
     * AssignDeskNameSelectFragmentArgs.fromBundle, so a missing or null argument throws on first
     * access.
     */
    private val args: AssignDeskNameSelectFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes the fragment receive onCreateOptionsMenu, which is where the menu gets cleared.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.fragment_assign_desk_select_name, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fixedMembers = args.fixedTeamMembers
        // The adapter holds only names, so its click callback receives a name rather than a
        // TeamMember.
        val list = fixedMembers.map { it.name }
        val fixedMembersAdapter = FixedMembersRecyclerAdapter()
        fixedMembersAdapter.setTeamList(list)
        requireView().findViewById<RecyclerView>(R.id.fixedMembersRecyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.fixedMembersRecyclerView).adapter = fixedMembersAdapter

        // Maps the tapped name back to a member: with duplicate names the first member in array
        // order is used, and first throws NoSuchElementException if no name matches.
        fixedMembersAdapter.onItemClick = { memberSelected ->
            val member = fixedMembers.first { it.name == memberSelected }
            val action = AssignDeskNameSelectFragmentDirections
                .actionAssignDeskNameSelectFragmentToAssignDeskIntervalSelectFragment(
                    args.deskId,
                    member.id
                )
            findNavController().navigate(action)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes every item, so no menu entries appear while this fragment is shown.
        menu.clear()
    }
}
