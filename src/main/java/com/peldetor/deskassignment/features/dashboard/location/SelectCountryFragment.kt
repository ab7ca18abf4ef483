/*
 * Shows the countries passed in through navigation arguments as a vertical list with dividers. A
 * tap moves on to city selection with the tapped country and the same full array. Arguments arrive
 * through navArgs, and initView runs once the view exists. The adapter's click callback finds the
 * country again by name, because list items carry only a name and an image.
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
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.models.LocationItem
import com.peldetor.deskassignment.network.responses.Country
import kotlinx.android.synthetic.main.fragment_select_country.view.*

class SelectCountryFragment : Fragment() {

    val args: SelectCountryFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu below would never be called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_select_country, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        val countries: Array<Country> = args.countries
        requireView().recyclerViewLocation.layoutManager = LinearLayoutManager(requireActivity())
        requireView().recyclerViewLocation.addItemDecoration(
            SimpleDividerItemDecoration(
                requireActivity(), false
            )
        )

        val adapter = CountryRecyclerAdapter()
        requireView().recyclerViewLocation.adapter = adapter
        adapter.setCardList(convertCountriesToList(countries))

        // Matches by name, so if two countries share a name the earlier one in the array is sent.
        // A name missing from the array would make first throw NoSuchElementException.
        adapter.onItemClick = { selectedLocationItem ->
            val selectedCountry = countries.first { it.name == selectedLocationItem.name }
            val directions = SelectCountryFragmentDirections
                .actionSelectCountryFragmentToSelectCityFragment(selectedCountry, countries)
            findNavController().navigate(directions)
        }
    }

    private fun convertCountriesToList(countries: Array<Country>): List<LocationItem> {
        val result = mutableListOf<LocationItem>()
        for (country in countries) {
            // A null image URL becomes an empty string. Array order is kept, so list positions
            // follow the countries in the order they were passed.
            val item = LocationItem(country.name, country.imageUrl ?: "")
            result.add(item)
        }
        return result
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes every item already in the menu, so this screen shows no options.
        menu.clear()
    }
}
