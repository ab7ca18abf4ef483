/*
 * Shows the cities of the country passed in the navigation arguments and moves on to floor
 * selection when one is tapped. initView turns selectedCountry's cities into LocationItem rows for
 * a CountryRecyclerAdapter. A tapped row is mapped back to its City by name, and the fragment then
 * navigates with that city and the full countries array. This screen's options menu is emptied.
 */
package com.peldetor.deskassignment.features.dashboard.location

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
import com.peldetor.deskassignment.models.LocationItem
import com.peldetor.deskassignment.network.responses.Country

class SelectCityFragment : Fragment() {
    val args: SelectCityFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu below would not be called and the menu could not be
        // cleared.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_country, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        val countries = args.countries
        val selectedCountry = args.selectedCountry

        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocation).layoutManager =
            LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocation).addItemDecoration(
            SimpleDividerItemDecoration(requireActivity(), false)
        )

        val adapter = CountryRecyclerAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocation).adapter = adapter

        adapter.setCardList(convertCitiesToList(selectedCountry))

        // A row holds only a name and an image, so the City is found again by name. With duplicate
        // names the first match wins, and if nothing matches, first throws NoSuchElementException.
        adapter.onItemClick = {
            val city = selectedCountry.cities.first { city -> city.name == it.name }

            val directions = SelectCityFragmentDirections.actionSelectCityFragmentToSelectFloorFragment(city, countries, true)

            findNavController().navigate(directions)
        }
    }

    private fun convertCitiesToList(country: Country?): List<LocationItem> {
        val list = mutableListOf<LocationItem>()

        // A null country or a null cities list yields an empty list, and a null imageUrl is
        // replaced by an empty path.
        country?.cities?.forEach{
            list.add(LocationItem(it.name, it.imageUrl ?: ""))
        }

        return list
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes items added by the activity or other fragments, so none appear on this screen.
        menu.clear()
    }
}
