/*
 * Shows a list of desk bookings passed in through navigation arguments and, depending on whether
 * the desk is fixed and on the current user's roles, lets the user tap an entry to unassign or
 * release it after confirming in a dialog. onViewCreated fills the list through initView and then
 * registers response callbacks on the shared manager objects. A dialog's Yes button shows a
 * progress bar and calls a manager, and the matching callback later hides the bar, shows a toast
 * and drops the affected booking from the local list. Each assignment replaces whatever callback
 * the manager held before.
 */
package com.peldetor.deskassignment.features.floorplan

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.managers.BookingManager
import com.peldetor.deskassignment.managers.DeskManager
import com.peldetor.deskassignment.managers.ErrorManager
import com.peldetor.deskassignment.managers.NotificationsManager
import com.peldetor.deskassignment.managers.UserManager
import com.peldetor.deskassignment.models.DeskBooking

class DeskDetailsFragment : Fragment() {

    /**
     * Read lazily from the fragment's arguments through DeskDetailsFragmentArgs.fromBundle, which
     * throws if either argument is missing.
     */
    val args: DeskDetailsFragmentArgs by navArgs()
    private val deskDetailsRecyclerAdapter = DeskDetailsRecyclerAdapter()
    /**
     * Local copy of the bookings on screen; each successful unassign or release replaces it with a
     * filtered list and pushes that to the adapter.
     */
    var bookings = emptyList<DeskBooking>()
    /**
     * The release callback receives no id, so the id of the booking being released is stored here
     * before the request and used for filtering when the response arrives; it stays 0 until the
     * first release.
     */
    var bookingReleasedId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onCreateOptionsMenu to be called, where the menu is cleared.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_desk_details, container, false)
    }

    @SuppressLint("StringFormatInvalid")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs here rather than in onCreateView because initView calls requireView, which throws
        // until onCreateView has returned a view.
        initView()
        // Hides the progress bar that either dialog's Yes button shows, so the bar is cleared on
        // failure as well as on success.
        ErrorManager.onErrorResponse = { errorMessage ->
            requireView().findViewById<View>(R.id.unassignProgressBar).visibility = View.GONE
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
        }

        // Removes every booking whose id equals the returned id, e.g. ids 4, 7, 9 with a response
        // of 7 leave 4 and 9; an id not in the list leaves it unchanged.
        DeskManager.onUnassignDeskResponse = { assignmentId ->
            Toast.makeText(
                context, getString(R.string.unassign_success), Toast.LENGTH_SHORT
            ).show()
            bookings = bookings.filter { it.id != assignmentId }
            deskDetailsRecyclerAdapter.setBookingsList(bookings)
            deskDetailsRecyclerAdapter.notifyDataSetChanged()
            requireView().findViewById<View>(R.id.unassignProgressBar).visibility =
                View.GONE
        }

        BookingManager.onReleaseResponse = {
            Toast.makeText(
                context, getString(R.string.release_desk_success), Toast.LENGTH_SHORT
            ).show()
            bookings = bookings.filter { it.id != bookingReleasedId }
            deskDetailsRecyclerAdapter.setBookingsList(bookings)
            deskDetailsRecyclerAdapter.notifyDataSetChanged()
            requireView().findViewById<View>(R.id.unassignProgressBar).visibility =
                View.GONE
        }
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerViewDeskDetails).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewDeskDetails).adapter =
            deskDetailsRecyclerAdapter
        bookings = args.bookings.asList()
        deskDetailsRecyclerAdapter.setBookingsList(bookings)
        // Throws if UserManager.currentUser is null, so a user must be set before navigating here.
        val currentUser = UserManager.currentUser!!
        // True only when at least one role is named exactly "Team Lead"; a null role list counts
        // as false.
        val isTeamLead =
            currentUser.roles?.filter { role -> role.name == "Team Lead" }?.isNotEmpty()
                ?: false
        val isAdmin =
            currentUser.roles?.filter { role -> role.name == "Admin" }?.isNotEmpty()
                ?: false
        deskDetailsRecyclerAdapter.setRecyclerParams(args.isFixed, isTeamLead, isAdmin)
        // Fixed desks can be unassigned by team leads and admins; bookings can be released by admins only.
        when {
            // When neither case matches, for example a non-fixed desk viewed by a team lead who is
            // not an admin, no click handler is set and taps do nothing here.
            args.isFixed && (isTeamLead || isAdmin) -> {
                deskDetailsRecyclerAdapter.onItemClick = { booking ->
                    val builder = AlertDialog.Builder(requireContext())
                    builder.setTitle(R.string.unassign_dialog_title)
                    builder.setMessage(
                        String.format(
                            getString(R.string.unassign_dialog_message),
                            booking.employeeName
                        )
                    )
                    builder.setPositiveButton(R.string.yes) { _, _ ->
                        requireView().findViewById<View>(R.id.unassignProgressBar).visibility =
                            View.VISIBLE
                        // Sends the booking id; the response callback then removes the entry whose
                        // id matches the id it receives.
                        DeskManager.unassignDesk(requireContext(), booking.id)
                    }
                    builder.setNegativeButton(R.string.no) { _, _ ->
                    }
                    val alertDialog: AlertDialog = builder.create()
                    alertDialog.show()
                }
            }
            !args.isFixed && isAdmin -> {
                deskDetailsRecyclerAdapter.onItemClick = { booking ->
                    val builder = AlertDialog.Builder(requireContext())
                    builder.setTitle(R.string.release_desk_dialog_title)
                    builder.setMessage(
                        String.format(
                            getString(R.string.release_desk_dialog_message),
                            NotificationsManager.getDisplayDateFormat(
                                booking.startDate,
                                "yyyy-MM-dd\'T\'HH:mm:ss",
                                "MMMM dd, yyy"
                            ),
                            booking.startHour,
                            booking.endHour
                        )
                    )
                    builder.setPositiveButton(R.string.yes) { _, _ ->
                        bookingReleasedId = booking.id
                        // Reuses the unassign progress bar, which the release and error callbacks
                        // hide again.
                        requireView().findViewById<View>(R.id.unassignProgressBar).visibility =
                            View.VISIBLE
                        // bookingReleasedId must already be set above so the response callback
                        // filters out the right booking.
                        BookingManager.releaseDesk(requireContext(), booking.id)
                    }
                    builder.setNegativeButton(R.string.no) { _, _ ->
                    }
                    val alertDialog: AlertDialog = builder.create()
                    alertDialog.show()
                }
            }
        }
    }

    /**
     * Removes every item already in the menu and adds none, so no option items show while this
     * screen is visible.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
    }
}
