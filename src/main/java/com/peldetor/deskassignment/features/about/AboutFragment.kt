/*
 * Shows an About screen with a clickable privacy text, the app's version name and a toolbar whose
 * back arrow navigates up. The host activity's support action bar is hidden in onResume and shown
 * again in onStop, so the fragment's own toolbar replaces it while this screen is in front.
 */
package com.peldetor.deskassignment.features.about

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.peldetor.deskassignment.R
import kotlinx.android.synthetic.main.fragment_about.view.*

class AboutFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_about, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        /*fix for hyperlink click*/
        requireView().tv_privacy.movementMethod = LinkMovementMethod.getInstance()
        initAppVersion()

        // The toolbar is set up in code with a back arrow icon, a title from resources and white
        // title text. Tapping the arrow pops back through the navigation controller.
        requireView().toolbar_about.navigationIcon = ContextCompat.getDrawable(
            requireActivity(), R.drawable.ic_baseline_arrow_back_24
        )
        requireView().toolbar_about.title = resources.getString(R.string.about)
        requireView().toolbar_about.setTitleTextColor(resources.getColor(R.color.white))
        requireView().toolbar_about.setNavigationOnClickListener {
            findNavController().navigateUp()
        }
    }

    // Reads versionName for this package and fills tv_version through the label_version format
    // string. With no context, pInfo and version are null and null is what gets formatted. If the
    // lookup throws, the error is only printed and tv_version keeps its inflated text.
    private fun initAppVersion() {
        try {
            val pInfo: PackageInfo? =
                context?.packageManager?.getPackageInfo(context?.packageName, 0)
            val version: String? = pInfo?.versionName
            requireView().tv_version.text =
                String.format(resources.getString(R.string.label_version), version)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity?)!!.supportActionBar!!.hide()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        (activity as AppCompatActivity?)!!.supportActionBar!!.show()
    }
}
