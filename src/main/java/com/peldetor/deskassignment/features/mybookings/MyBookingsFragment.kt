/*
 * Shows the signed-in user's bookings in a list and turns a tap on one into a picker of actions:
 * occupy, release, view on the map or cancel. The first list comes from the navigation arguments,
 * and later lists arrive through BookingManager callbacks. Those callbacks and ErrorManager's
 * error handler are installed in onResume and cleared in onPause. They read selectedBooking, which
 * the item click sets before any request is sent. Requests that show the progress bar rely on a
 * response handler or the error handler to hide it again.
 */
package com.peldetor.deskassignment.features.mybookings

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.helpers.ActionPickerDialogFragment
import com.peldetor.deskassignment.managers.BookingManager
import com.peldetor.deskassignment.managers.ErrorManager
import com.peldetor.deskassignment.managers.UserManager
import com.peldetor.deskassignment.models.MyBooking

class MyBookingsFragment : Fragment(), ActionPickerDialogFragment.OperationsDialogListener {
  private val args: MyBookingsFragmentArgs by navArgs()
  private val myBookingsRecyclerAdapter = MyBookingsRecyclerAdapter(context)
  /**
   * Booking last tapped in the list. The dialog actions and the confirm-interval response read it,
   * so it must be set before those run.
   */
  private var selectedBooking: MyBooking? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Needed for onCreateOptionsMenu to be called, which here empties the menu.
    setHasOptionsMenu(true)
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.fragment_my_bookings, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initView()
  }

  override fun onResume() {
    super.onResume()
    ErrorManager.onErrorResponse = {
      view!!.findViewById<View>(R.id.myBookingsProgressBar).visibility = View.GONE
      Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
    }
    // After occupying, opens the QR code screen with the selected booking's id and desk name.
    BookingManager.onConfirmIntervalResponse = {
      findNavController().navigate(
          MyBookingsFragmentDirections.actionMyBookingsFragmentToMyScanQrCodeFragment(
              selectedBooking?.id!!,
              selectedBooking?.deskName!!
          )
      )
    }
    // A successful release reloads the bookings from getDateString(0, 0) to getDateString(30, 0),
    // and the reload's response below refreshes the list.
    BookingManager.onReleaseResponse = {
      BookingManager.getMyBookedDesks(
          requireContext(),
          BookingManager.getDateString(0, 0),
          BookingManager.getDateString(30, 0)
      )
    }

    // In this screen the reload is only started after a release. This handler swaps in the new
    // list, hides the progress bar shown by the release confirmation and reports the deletion as
    // done.
    BookingManager.onMyBookedDesksResponse = {
      val list = BookingManager.convertToMyBookingModel(requireContext(), it)
      myBookingsRecyclerAdapter.setBookingsList(list)
      myBookingsRecyclerAdapter.notifyDataSetChanged()
      view!!.findViewById<View>(R.id.myBookingsProgressBar).visibility = View.GONE
      Toast.makeText(
          context,
          R.string.my_bookings_deletion_success,
          Toast.LENGTH_SHORT
      ).show()
    }
    // Opens the floor plan with the received data, null for the second argument and the selected
    // booking, then hides the progress bar shown by View on map.
    BookingManager.onFloorPlanResponse = {
      findNavController().navigate(
          MyBookingsFragmentDirections.actionMyBookingToFloorplan(
              it, null, selectedBooking
          )
      )

      view!!.findViewById<View>(R.id.myBookingsProgressBar).visibility = View.GONE
    }
  }

  override fun onPause() {
    super.onPause()
    // The managers outlive this screen, so a late response must not reach it once it has left.
    ErrorManager.onErrorResponse = null
    BookingManager.onConfirmIntervalResponse = null
    BookingManager.onReleaseResponse = null
    BookingManager.onMyBookedDesksResponse = null
    BookingManager.onFloorPlanResponse = null
  }

  private fun initView() {
    // Print the greetings with bold
    val greetingMsg = getString(R.string.my_bookings_greeting)
    val messageTemplate = getString(R.string.my_bookings_header_message)

    // The template receives the greeting and the user name as its two format arguments.
    val headerText = String.format(messageTemplate, greetingMsg, UserManager.currentUser?.name)

    val ss = SpannableStringBuilder(headerText)
    // Bold starts at the greeting's length and runs for the name's length plus one. For a
    // 5-character greeting and the name "Ana", it covers offsets 5 up to 9, with the end excluded.
    // Without a user the name counts as empty, leaving one bold character.
    ss.setSpan(
        StyleSpan(Typeface.BOLD),
        greetingMsg.length,
        greetingMsg.length + (UserManager.currentUser?.name ?: "").length + 1,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    // Update header message
    view!!.findViewById<TextView>(R.id.myBookingsHeaderTV).text = ss

    // Setting up the recycler view adapter
    val rv = view!!.findViewById<RecyclerView>(R.id.myBookingsRecyclerView)
    rv.layoutManager = LinearLayoutManager(activity)
    rv.adapter = myBookingsRecyclerAdapter

    // Seeds the list from the navigation arguments; later refreshes come from
    // onMyBookedDesksResponse.
    myBookingsRecyclerAdapter.setBookingsList(args.myBookings.toList())
    myBookingsRecyclerAdapter.onItemClick = {
      selectedBooking = it
      showOptionsDialog()
    }
  }

  private fun showOptionsDialog() {

    val actions = ArrayList<String>()

    // Permanently assigned desks get only View on map and Cancel, so occupy and release are not
    // offered.
    if (!selectedBooking!!.isPermanentAssign) {
      // Each operation's action value is turned into a string resource id. onDialogActionClick
      // compares against the same strings, so the labels and the matching stay in step.
      actions.add(resources.getString(MyBookingsOperations.OCCUPY.action.toInt()))
      actions.add(resources.getString(MyBookingsOperations.RELEASE.action.toInt()))
    }

    actions.add(resources.getString(MyBookingsOperations.VIEW_ON_MAP.action.toInt()))
    actions.add(resources.getString(MyBookingsOperations.CANCEL.action.toInt()))

    val dialog = ActionPickerDialogFragment()
    val args = Bundle()
    args.putString("title", selectedBooking?.deskName)
    args.putStringArray("actions", actions.toTypedArray())
    dialog.arguments = args
    dialog.listener = this
    dialog.setTargetFragment(this, 1)

    // Shown only while a fragment manager is available; otherwise the tap opens nothing.
    fragmentManager?.let { fm ->
      dialog.show(fm, "DeskOperationsDialogFragment")
    }
  }

  override fun onDialogActionClick(
    dialog: DialogInterface,
    action: String
  ) {

    // The tapped label is matched against the localized action strings. CANCEL and any label not
    // listed fall through to else and just close the dialog.
    when (action) {
      resources.getString(MyBookingsOperations.OCCUPY.action.toInt()) -> {
        BookingManager.confirmInterval(requireContext(), selectedBooking?.id!!)
      }
      resources.getString(MyBookingsOperations.RELEASE.action.toInt()) -> {
        // Release asks for confirmation first; the request only goes out from the alert's Yes
        // button.
        showReleaseAlert(selectedBooking?.id!!)
      }
      resources.getString(MyBookingsOperations.VIEW_ON_MAP.action.toInt()) -> {
        selectedBooking?.let {
          BookingManager.seeFloorPlanById(
              requireContext(), it.floorPlanId
          )
        }
        // Hidden again by onFloorPlanResponse or the error handler.
        view!!.findViewById<View>(R.id.myBookingsProgressBar).visibility = View.VISIBLE
      }
      else -> {
        dialog.cancel()
      }
    }
  }

  private fun showReleaseAlert(id: Int) {
    val builder = AlertDialog.Builder(requireContext())

    with(builder) {
      setTitle(R.string.my_bookings_release_desk_alert_title)
      setMessage(R.string.my_bookings_release_desk)
      setPositiveButton(R.string.yes) { _, _ ->
        view!!.findViewById<View>(R.id.myBookingsProgressBar).visibility = View.VISIBLE
        BookingManager.releaseDesk(requireContext(), id)
      }
      // No does nothing beyond closing the alert.
      setNegativeButton(R.string.no) { _, _ -> }
    }

    builder.create().show()
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    // Removes any items already in the menu, leaving this screen with none.
    menu.clear()
  }
}
