/*
 * Supplies a fragment's arguments bundle when invoked, throwing IllegalStateException if the
 * fragment has none.
 */
package com.peldetor.deskassignment.features.floorplan

import android.os.Bundle

import androidx.fragment.app.Fragment

class FragmentArgumentsProvider<A : Fragment>(private val fragment: A) : Function0<Bundle> {

    override fun invoke(): Bundle =
        fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
}
