/*
 * Shows a paged list of notifications and keeps it in step with the server through
 * NotificationsManager. Requests are fired off and their results come back through callbacks that
 * onResume installs on NotificationsManager and ErrorManager. The list itself lives in an
 * activity-scoped NotificationsViewModel LiveData that refills the adapter. Scrolling to the end
 * appends page pageNumber, while swipe-refresh and mark-all-read request page 0 and replace the
 * list. Tapping an unread item marks it read on the server first and opens the details only when
 * that update reports back.
 */
package com.peldetor.deskassignment.features.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.managers.ErrorManager
import com.peldetor.deskassignment.managers.NotificationsManager
import com.peldetor.deskassignment.models.Notification
import com.peldetor.deskassignment.network.responses.HistoryLogResponse
import kotlinx.android.synthetic.main.fragment_notifications.view.*
import retrofit2.Call

class NotificationsFragment : Fragment() {
    /**
     * Each call is assigned only once a request of that kind starts, so cancelling first checks
     * isInitialized; each field holds only the latest call.
     */
    lateinit var updateNotificationCall: Call<Void>
    lateinit var markAllAsReadCall: Call<Void>
    lateinit var getNotificationsCall: Call<HistoryLogResponse>
    val notificationsRecyclerAdapter = NotificationsRecyclerAdapter()
    /**
     * Next page to append: a replacing load resets it to 1, and each non-empty appended page adds
     * one.
     */
    var pageNumber = 1
    /**
     * Holds the tapped unread item and its row until onNotificationUpdate uses them; onResume
     * clears it.
     */
    var clickedNotification: Notification? = null
    var clickedNotificationPosition = 0
    /**
     * Blocks further scroll loads while a page request is open. An error leaves it set, which also
     * makes the error callback show the retry button.
     */
    var isLoading = false
    /**
     * Set before mark-all-read so the page 0 reload that follows replaces the list instead of
     * being appended.
     */
    var reloadingList = false
    private lateinit var notificationsViewModel: NotificationsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Tied to this fragment's lifecycle; cancels whichever calls were started, then navigates
        // up.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (this@NotificationsFragment::updateNotificationCall.isInitialized) {
                        updateNotificationCall.cancel()
                    }
                    if (this@NotificationsFragment::markAllAsReadCall.isInitialized) {
                        markAllAsReadCall.cancel()
                    }
                    if (this@NotificationsFragment::getNotificationsCall.isInitialized) {
                        getNotificationsCall.cancel()
                    }
                    findNavController().navigateUp()
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Scoped to the activity, so the list outlives this fragment's view, for example across a
        // trip to the details screen.
        notificationsViewModel =
            ViewModelProviders.of(requireActivity()).get(NotificationsViewModel::class.java)
        val view = inflater.inflate(R.layout.fragment_notifications, container, false)

        notificationsViewModel.notifications.observe(viewLifecycleOwner) {
            notificationsRecyclerAdapter.setNotificationsList(it as MutableList<Notification>)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        view!!.notificationsRecyclerView.layoutManager =
            LinearLayoutManager(activity)
        view!!.notificationsRecyclerView.adapter = notificationsRecyclerAdapter

        // Unread items wait for the server update before navigating; read items navigate at once
        // and clear clickedNotification.
        notificationsRecyclerAdapter.onItemClick = { notification, index ->
            if (notification.isRead.not()) {
                clickedNotification = notification
                clickedNotificationPosition = index
                updateNotificationCall = NotificationsManager.updateNotification(
                    requireContext(),
                    notification.notificationId
                )
                view!!.run {
                    notificationsProgressBar.visibility = View.VISIBLE
                }
            } else {
                clickedNotification = null
                val action = NotificationsFragmentDirections
                    .actionNotificationsToNotificationsDetailsFragment(notification)
                findNavController().navigate(action)
            }
        }

        view!!.notificationsRecyclerView
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                // With 20 items, a last fully visible position of 19 equals itemCount - 1 and
                // triggers loadMore. On an empty list both sides are -1 (NO_POSITION), so the
                // check passes there too.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager?

                    if (!isLoading && layoutManager != null &&
                        layoutManager
                            .findLastCompletelyVisibleItemPosition() == notificationsRecyclerAdapter.itemCount - 1
                    ) loadMore()
                }
            })

        view!!.notificationsSwipeRefresh.setOnRefreshListener {
            view!!.notificationsSwipeRefresh.isRefreshing = true
            // Page 0 is asked for without resetting pageNumber, so a failed refresh keeps the
            // paging of the list still shown.
            getNotificationsCall =
                NotificationsManager.getNotifications(
                    requireContext(),
                    0
                )
            // The result lands in onGetNotifications, which sees isRefreshing still true and
            // replaces the list.
            view!!.notificationsProgressBar.visibility = View.VISIBLE
        }
    }

    private fun loadMore() {
        isLoading = true
        view!!.notif_load_more_progress_bar.visibility = View.VISIBLE
        getNotificationsCall =
            NotificationsManager.getNotifications(
                requireContext(),
                pageNumber
            )
    }

    override fun onResume() {
        super.onResume()

        clickedNotification = null

        // Installed on each resume, replacing callbacks that other screens may have set on the
        // same managers; they all reach into this fragment's view.
        ErrorManager.onErrorResponse = {
            view!!.notificationsSwipeRefresh.isRefreshing = false
            view!!.notificationsProgressBar.visibility = View.GONE
            view!!.notif_load_more_progress_bar.visibility = View.GONE
            Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
            if (isLoading) {
                view!!.btn_notif_retry.visibility = View.VISIBLE
            }
            reloadingList = false
        }

        // Replace example: a refresh returning 10 items sets the list to those 10 and pageNumber
        // to 1. Append example: with pageNumber 3, a page of 10 items is added after the current
        // list and pageNumber becomes 4.
        NotificationsManager.onGetNotifications = { notifications ->
            val swipeRefreshed = view!!.notificationsSwipeRefresh.isRefreshing

            // A refresh or mark-all reload replaces the list; otherwise the page is appended
            if (swipeRefreshed || reloadingList) {
                // Replacing loads always request page 0, so after they land the next scroll to the
                // end asks for page 1.
                pageNumber = 1
                with(view!!) {
                    notificationsProgressBar.visibility = View.GONE
                    notificationsViewModel.notifications.value = notifications
                    notificationsSwipeRefresh.isRefreshing = false
                }
                reloadingList = false
            } else {
                isLoading = false
                view!!.notif_load_more_progress_bar.visibility = View.GONE
                // An empty page leaves pageNumber unchanged, so the next scroll to the end asks
                // for the same page again.
                if (notifications.isNotEmpty()) {
                    val newList = ArrayList<Notification>()
                    newList.addAll(notificationsViewModel.notifications.value!!)
                    newList.addAll(notifications)
                    notificationsViewModel.notifications.value = newList
                    pageNumber++
                }
            }
        }

        // Marks the saved item read, writes it back at the index saved at tap time, redraws that
        // row and opens its details.
        NotificationsManager.onNotificationUpdate = {
            isLoading = false
            view!!.notif_load_more_progress_bar.visibility = View.GONE

            clickedNotification?.let {
                it.isRead = true
                notificationsRecyclerAdapter.listOfItems[clickedNotificationPosition] = it
                notificationsRecyclerAdapter.notifyItemChanged(clickedNotificationPosition)
                val action = NotificationsFragmentDirections
                    .actionNotificationsToNotificationsDetailsFragment(it)
                findNavController().navigate(action)
            }
        }

        // Called after mark-all-read succeeds; because reloadingList is still set, this page 0
        // result replaces the list.
        NotificationsManager.onAllNotificationsUpdated = {
            getNotificationsCall =
                NotificationsManager.getNotifications(
                    requireContext(),
                    0
                )
        }

        // Shows the spinner again and repeats the page request that failed, since pageNumber did
        // not advance.
        view!!.btn_notif_retry.setOnClickListener {
            view!!.notif_load_more_progress_bar.visibility = View.VISIBLE
            view!!.btn_notif_retry.visibility = View.GONE
            loadMore()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears items already in the menu before adding this screen's own.
        menu.clear()
        inflater.inflate(R.menu.notifications_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.read_all_item -> showMarkAsReadDialog()
            android.R.id.home -> {
                if (this::updateNotificationCall.isInitialized) {
                    updateNotificationCall.cancel()
                }
                if (this::markAllAsReadCall.isInitialized) {
                    markAllAsReadCall.cancel()
                }
                if (this::getNotificationsCall.isInitialized) {
                    getNotificationsCall.cancel()
                }

            }
        }
        // Returns the default result even for handled items, so home still goes on to the normal
        // up navigation after the cancels.
        return super.onOptionsItemSelected(item)
    }

    private fun showMarkAsReadDialog() {
        val alert = AlertDialog.Builder(requireContext())
        alert.setTitle(R.string.mark_all_dialog_title)
        alert.setMessage(resources.getString(R.string.mark_all_dialog_msg))
        // Shows progress and sets reloadingList before the request, so the reload that
        // onAllNotificationsUpdated starts will replace the list.
        alert.setPositiveButton(R.string.yes) { _, _ ->
            view!!.notificationsProgressBar.visibility = View.VISIBLE
            reloadingList = true
            markAllAsReadCall = NotificationsManager.markAllAsRead(requireContext())
        }
        alert.setNegativeButton(R.string.no) { _, _ -> }
        alert.create().show()
    }
}
