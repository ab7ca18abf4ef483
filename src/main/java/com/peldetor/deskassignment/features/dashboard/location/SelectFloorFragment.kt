/*
 * Shows the floors of the city passed in through navigation arguments and turns a tapped floor
 * into either the user's own location or a team member's location. initView fills the header and
 * list and sets callbacks on the shared ErrorManager and LocationManager objects. A tap starts a
 * LocationManager request, and the reply comes back through those callbacks, which then navigate
 * away. The activity-scoped SharedViewModel flag shouldChangeMemberLocation decides which path
 * both the tap and the reply take. Outside the default flow, an options menu opens a dialog for
 * going back to country or city selection.
 */
package com.peldetor.deskassignment.features.dashboard.location

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.peldetor.deskassignment.LoginActivity
import com.peldetor.deskassignment.MainActivity
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.features.dashboard.SharedViewModel
import com.peldetor.deskassignment.managers.ErrorManager
import com.peldetor.deskassignment.managers.LocationManager
import com.peldetor.deskassignment.managers.UserManager
import com.peldetor.deskassignment.models.LocationItem
import com.peldetor.deskassignment.network.responses.City
import com.peldetor.deskassignment.network.Constants

class SelectFloorFragment: Fragment() { // Fragment responsible for displaying floors and selecting one option

    private lateinit var changeLocationDialog: ChangeLocationDialog // Dialog for changing the selected country or city
    private lateinit var viewModel: SharedViewModel // ViewModel shared with the activity

    /**
     * Read lazily from the fragment's arguments bundle through SelectFloorFragmentArgs.fromBundle
     * on first access, so a missing required argument fails here.
     */
    val args by navArgs<SelectFloorFragmentArgs>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected below are never called for
        // this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_select_floor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initView and initDialog run here rather than in onCreateView because initView uses
        // requireView(), which only works once the view exists.
        initView()
        initDialog()

        // Assigned after initView even though initView's lambdas read it; that works because those
        // lambdas run only later, on a tap or a network reply.
        viewModel = ViewModelProviders
            .of(requireActivity()).get(SharedViewModel::class.java)
    }

    /**
     * The image URL is BASE_URL with one trailing slash removed, followed by city.imageUrl, so a
     * base ending in "/" and a path starting with "/" join with a single slash.
     */
    private fun initView() {
        // Get selected City
        val city: City = args.selectedCity

        // Setup city info
        // Change city name value according to selected City
        requireView().findViewById<TextView>(R.id.locationName).text = city.name

        // Put the image correspondent to selected City
        Glide.with(this)
            .load(Uri.parse(Constants.BASE_URL.removeSuffix("/") + city.imageUrl))
            .into(requireView().findViewById<ImageView>(R.id.locationImage))

        // Region: Setting up Recycler
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFloor).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFloor).addItemDecoration(
            SimpleDividerItemDecoration(activity, true)
        )
        val adapter = FloorRecyclerAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFloor).adapter = adapter
        adapter.setCardList(
            convertFloorsToList(city)
        )
        // A member-location change skips the server change and only fetches info for the chosen
        // location. An own-location change first asks for the change, and its reply at
        // onLocationChangedResponse then fetches the info. Either way the flow ends in
        // onLocationInfoResponse.
        adapter.onItemClick = { locationItem ->

            if (viewModel.shouldChangeMemberLocation.value!!) {
                // Change member location
                LocationManager.getLocationInfo(requireContext(), locationItem.locationId)

            } else {
                LocationManager.changeLocation(requireContext(), locationItem.locationId)
            }
        }

        // Region - Error and Response handling
        ErrorManager.onErrorResponse = {
            requireView().findViewById<View>(R.id.selectFloorProgressBar).visibility = View.GONE
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }

        // Chains the change reply into an info request for the returned location id.
        LocationManager.onLocationChangedResponse = {
            LocationManager.getLocationInfo(requireContext(), it)
        }

        // Runs for both tap paths and branches on the same flag that the tap used.
        LocationManager.onLocationInfoResponse = {

            if (viewModel.shouldChangeMemberLocation.value!!) {

                // The flag is used for changing team member location
                viewModel.updateShouldChangeMemberLocation(false)

                // With inclusive set to false, myTeamFragment stays on the stack and becomes the
                // visible screen.
                findNavController()
                    .popBackStack(R.id.myTeamFragment, false)

                // Published after the pop; the ViewModel is activity-scoped, so the value survives
                // this fragment leaving and is there for the team screen.
                viewModel.updateSelectedLocation(it.locationId)
            } else {
                // The safe call skips the id update when there is no current user, but the
                // location model is still stored.
                UserManager.currentUser?.locationId = it.locationId
                UserManager.currentLocationModel = it

                // When this screen is reached during login, the main screen is started with
                // request code 1. Otherwise the user is already inside the main screen and is
                // returned to the dashboard.
                if (activity is LoginActivity) {
                    val intent = Intent(activity, MainActivity::class.java)
                    startActivityForResult(intent, 1)
                } else {
                    Toast.makeText(context, resources.getString(R.string.my_team_update_success), Toast.LENGTH_SHORT).show()
                    findNavController()
                        .popBackStack(R.id.navigation_dashboard, false)
                }
            }
        }
    }

    private fun initDialog() {
        // The dialog is only built outside the default flow, matching the condition that inflates
        // the menu item which opens it.
        if (!args.isDefaultFlow) {
            changeLocationDialog = ChangeLocationDialog(requireContext())

            changeLocationDialog.findViewById<TextView>(R.id.tv_change_location).text =
                resources.getString(R.string.change_location)
            // Position 0 returns to country selection with all countries. Position 1 returns to
            // city selection for the country of the current location. Any other position does
            // nothing and leaves the dialog open.
            changeLocationDialog.onBtnClick = { pos ->
                // Change Country
                if (pos == 0) {
                    findNavController().navigate(SelectFloorFragmentDirections.actionSelectFloorFragmentToSelectCountryFragment(args.countries))
                    changeLocationDialog.dismiss()
                }

                // Change City
                else if (pos == 1){

                    // Search user country on available countries list and pass as param for selectCityFragment
                    val countries = args.countries
                    val locationModel = UserManager.currentLocationModel

                    // Picks the country whose id matches the stored location model's countryId.
                    val country = countries.filter { country -> (locationModel != null && country.id == locationModel.countryId) }
                            .first()

                    findNavController().navigate(
                            SelectFloorFragmentDirections.actionSelectFloorFragmentToSelectCityFragment(country, countries))
                    changeLocationDialog.dismiss()
                }
            }
        }
    }

    /**
     * A null city or null locations yields an empty list. Each location becomes a LocationItem
     * with its name and id and two empty strings in between.
     */
    private fun convertFloorsToList(city: City?): MutableList<LocationItem> {
        val list = ArrayList<LocationItem>()

        city?.locations?.forEach {
            list.add(LocationItem(it.name, "", "", it.id))
        }
        return list
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The managers outlive this screen, so a late response must not reach its destroyed view.
        ErrorManager.onErrorResponse = null
        LocationManager.onLocationChangedResponse = null
        LocationManager.onLocationInfoResponse = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops items already in the menu, so a default-flow screen shows no
        // change-location item.
        menu.clear()

        // The change location menu is shown only outside the default flow
        if (!args.isDefaultFlow)
            inflater.inflate(R.menu.change_location_menu, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.changeCountryCityMenuItem -> {
                // This item exists only when the menu was inflated outside the default flow, which
                // is also the only case where changeLocationDialog is initialized.
                changeLocationDialog.show()
            }
        }
        // Always defers to the superclass result, even after handling the item.
        return super.onOptionsItemSelected(item)
    }
}
