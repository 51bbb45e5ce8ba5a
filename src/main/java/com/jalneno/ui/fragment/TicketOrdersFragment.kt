/*
 * Shows the signed-in user's upcoming and past ticket orders in two lists, or a sign-in prompt or
 * an empty state instead. The presenter starts each load and answers with FutureTickets or
 * FetchedTickets events, which the onEvent handlers pass to setPastTickets and setFutureTickets.
 * These build each adapter from the first non-empty result, and later replace the upcoming items
 * when ticket quantities differ. The cached user, the adapters' item counts and the two emptiness
 * flags together decide whether onResume reloads both lists, refreshes only upcoming tickets or
 * shows the sign-in layout.
 */
package com.jalneno.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import com.data.model.tickets.FetchedTickets
import com.data.model.tickets.FutureTickets
import com.data.model.tickets.MyTicket
import com.data.model.tickets.PastTickets
import com.data.model.tickets.User
import com.data.model.tickets.server.NotificationParams
import com.data.prefs
import com.google.gson.Gson
import com.onesignal.OneSignal
import com.jalneno.CustomApplication
import com.jalneno.databinding.FragmentTicketOrdersBinding
import com.jalneno.extensions.invisible
import com.jalneno.extensions.isMoreThanZero
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.TicketOrdersPresenter
import com.jalneno.ui.activity.SignInActivity
import com.jalneno.ui.adapter.TicketOrderListAdapter
import org.greenrobot.eventbus.Subscribe
import javax.inject.Inject

class TicketOrdersFragment :
    BaseFragment<FragmentTicketOrdersBinding>(showBottomNav = true),
    TicketOrderListAdapter.OnItemClickListener {

    @Inject
    lateinit var presenter: TicketOrdersPresenter

    /**
     * The user whose tickets were last requested, compared with the application's current user in
     * userHasChanged.
     */
    private var user: User? = null
    /**
     * Reset before each request; the no-tickets layout is shown only once both this flag and
     * futureTicketsEmpty are true.
     */
    private var pastTicketsEmpty: Boolean = false
    private var futureTicketsEmpty: Boolean = false
    /**
     * Assigned only from the first non-empty upcoming result, then used as the baseline for
     * isEqual and as the source that onTicketSelected indexes into.
     */
    private lateinit var futureTicketsList: List<MyTicket>
    private lateinit var pastTicketsList: List<MyTicket>
    private lateinit var adapterFutureTicketsOrder: TicketOrderListAdapter
    private lateinit var adapterPastTicketsOrder: TicketOrderListAdapter

    override fun getViewBinding() = FragmentTicketOrdersBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // fetchTickets itself does nothing if either adapter already holds items, so recreating
        // the view does not reload.
        if (CustomApplication.application.user != null) {
            fetchTickets()
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears any overlay layout first, so each branch below starts from the plain lists.
        restoreDefaultLayout()
        if (CustomApplication.application.user == null) {
            // Forgotten, so signing in again (even as the same user) reloads both lists.
            user = null
            clearAdapters()
            restoreDefaultLayout()
            setLoginNeededLayout()
        } else if (userHasChanged()) {
            clearAdapters()
            fetchTickets()
        } else {
            // Same user as before, so only upcoming tickets are refreshed and the past list is
            // kept.
            fetchFutureTickets()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setSwipeRefreshListener()
    }

    private fun setSwipeRefreshListener() = with(binding) {
        refreshOrderList.setOnRefreshListener {
            fetchFutureTickets()
        }
    }

    private fun initFutureTicketsList(tickets: MutableList<MyTicket>) {
        hideLoading()
        adapterFutureTicketsOrder = TicketOrderListAdapter(tickets, true, this)
        binding.recyclerFutureTicketsList.adapter = adapterFutureTicketsOrder
    }

    private fun initPastTicketsList(tickets: MutableList<MyTicket>) {
        hideLoading()
        binding.previousEventsHeader.visible()
        adapterPastTicketsOrder = TicketOrderListAdapter(tickets, false, this)
        binding.recyclerPastTicketsList.adapter = adapterPastTicketsOrder
    }

    private fun clearAdapters() {
        if (::adapterFutureTicketsOrder.isInitialized) adapterFutureTicketsOrder.clearItems()
        if (::adapterPastTicketsOrder.isInitialized) adapterPastTicketsOrder.clearItems()
    }

    private fun clearFutureAdapter() {
        if (::adapterFutureTicketsOrder.isInitialized) adapterFutureTicketsOrder.clearItems()
    }

    private fun fetchTickets() {
        // For example, after a first load with three upcoming items this returns early, so
        // reloading needs clearAdapters first, as the user-change branch of onResume does.
        if (!ticketsAreLoaded()) {
            futureTicketsEmpty = false
            pastTicketsEmpty = false
            showLoading()
            restoreDefaultLayout()
            presenter.fetchTickets()
            // Recorded once the request is sent, so a later userHasChanged compares against this
            // user; it is left unchanged when nobody is signed in.
            CustomApplication.application.user?.let { user = it }
        }
    }

    private fun fetchFutureTickets() {
        futureTicketsEmpty = false
        presenter.fetchFutureTickets()
    }

    private fun ticketsAreLoaded(): Boolean {
        if (::adapterFutureTicketsOrder.isInitialized) {
            if (adapterFutureTicketsOrder.itemCount > 0) return true
        }
        if (::adapterPastTicketsOrder.isInitialized) {
            if (adapterPastTicketsOrder.itemCount > 0) return true
        }
        return false
    }

    /**
     * With a cached user, compares it to the current one; with none cached, reports a change
     * whenever someone is signed in. A first sign-in therefore clears and fetches in onResume.
     */
    private fun userHasChanged() = user?.let { user != CustomApplication.application.user }
        ?: (CustomApplication.application.user != null)

    /**
     * The position is looked up in the list kept in the fields, and the ticket is serialized to
     * JSON so it can travel as a navigation argument.
     */
    override fun onTicketSelected(position: Int, isFuture: Boolean) {
        val ticket = if (isFuture) {
            futureTicketsList[position]
        } else {
            pastTicketsList[position]
        }
        val ticketJson = Gson().toJson(ticket)
        findNavController().safeNavigate(
            OrdersFragmentDirections.actionOrdersScreenToTicketDetail(ticketJson)
        )
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After the sign-in screen returns, registers the user's email with OneSignal and links
        // the stored notification token through the presenter; this is skipped when there is no
        // user or no token.
        when (resultCode) {
            // Result sent back by the sign-in screen
            OrdersFragment.OrdersConstants.SIGN_RESULT_CODE -> {
                CustomApplication.application.user?.let {
                    OneSignal.setEmail(it.email)
                    prefs.notificationToken?.let { token ->
                        presenter.linkUserToken(
                            NotificationParams(token)
                        )
                    }
                }
            }
        }
    }

    override fun hideLoading() {
        super.hideLoading()
        binding.refreshOrderList.isRefreshing = false
    }

    override fun showLoading() {
        // During a swipe refresh its own spinner is already showing, so the general loading
        // indicator is skipped; hideLoading stops both.
        if (!binding.refreshOrderList.isRefreshing) super.showLoading()
    }

    private fun setLoginNeededLayout() = with(binding) {
        hideLoading()
        loginNeededButton.visible()
        loginNeededImage.visible()
        loginNeededText.visible()
    }

    private fun setNoTicketsLayout() = with(binding) {
        hideLoading()
        noTicketsImage.visible()
        noTicketsTitle.visible()
        noTicketsDescription.visible()
    }

    private fun hideNoTicketsLayout() = with(binding) {
        hideLoading()
        noTicketsImage.invisible()
        noTicketsTitle.invisible()
        noTicketsDescription.invisible()
    }

    private fun restoreDefaultLayout() = with(binding) {
        // The past-events header stays visible only while the past adapter has items.
        previousEventsHeader.visibility =
            if (recyclerPastTicketsList.adapter?.itemCount?.isMoreThanZero() == true) View.VISIBLE
            else View.GONE
        noTicketsImage.invisible()
        noTicketsTitle.invisible()
        noTicketsDescription.invisible()
        loginNeededButton.invisible()
        loginNeededImage.invisible()
        loginNeededText.invisible()
    }

    override fun setListeners() {
        binding.loginNeededButton.setOnClickListener {
            startActivityForResult(
                SignInActivity.getActivityIntent(requireContext()),
                OrdersFragment.OrdersConstants.SIGN_REQUEST_CODE
            )
        }
    }

    /**
     * Compares size and the quantity at each position only, ignoring all other fields: quantities
     * [2, 1] against [2, 3] give false.
     */
    private fun isEqual(first: List<MyTicket>, second: List<MyTicket>): Boolean {
        if (first.size != second.size) {
            return false
        } else {
            first.forEachIndexed { index, myTicket ->
                if (myTicket.quantity != second[index].quantity) return false
            }
        }
        return true
    }

    /**
     * Reached only after futureTicketsList was set, which happens together with creating the
     * future adapter, so the adapter exists here.
     */
    private fun onPurchaseMade(tickets: List<MyTicket>) {
        hideLoading()
        clearFutureAdapter()
        adapterFutureTicketsOrder.addItems(tickets)
    }

    private fun setFutureTickets(futureTickets: FutureTickets) {
        if (::futureTicketsList.isInitialized) {
            if (!isEqual(futureTicketsList, futureTickets.myTickets)) {
                onPurchaseMade(futureTickets.myTickets)
                return
            }
        }

        // The first non-empty result builds the adapter. An empty result, or a repeat that matches
        // by isEqual, only updates the emptiness flag: the same list arriving again leaves it
        // false.
        if (futureTickets.myTickets.isNotEmpty() && !::futureTicketsList.isInitialized) {
            hideNoTicketsLayout()
            futureTicketsList = futureTickets.myTickets
            // The cast expects the model to hold a mutable list.
            initFutureTicketsList(futureTicketsList as MutableList<MyTicket>)
        } else {
            futureTicketsEmpty = futureTickets.myTickets.isEmpty()
            if (pastTicketsEmpty && futureTicketsEmpty) setNoTicketsLayout()
        }
    }

    private fun setPastTickets(pastTickets: PastTickets) {
        // Every non-empty result creates a fresh past adapter instead of updating the old one.
        if (pastTickets.myTickets.isNotEmpty()) {
            pastTicketsList = pastTickets.myTickets
            initPastTicketsList(pastTicketsList as MutableList<MyTicket>)
        } else {
            pastTicketsEmpty = pastTickets.myTickets.isEmpty()
            if (pastTicketsEmpty && futureTicketsEmpty) setNoTicketsLayout()
        }
    }

    @Subscribe
    fun onEvent(futureTickets: FutureTickets) {
        // Also stops the swipe-refresh spinner started by the refresh listener.
        hideLoading()
        setFutureTickets(futureTickets)
    }

    @Subscribe
    fun onEvent(fetchedTickets: FetchedTickets) {
        // Past tickets are handled first, so pastTicketsEmpty is already up to date when
        // setFutureTickets checks both flags for the no-tickets layout.
        setPastTickets(fetchedTickets.pastTickets)
        setFutureTickets(fetchedTickets.futureTickets)
    }

}
