/*
 * Shows the tickets on sale for one event and lets the user pick quantities, handing each step to
 * TicketSelectionPresenter, which calls back through the TicketSelectionView methods here. Rows
 * come from TicketSelectionListAdapter, whose Listener callbacks are passed to the presenter along
 * with the row's view holder, so the presenter can later update that same row. Fetched tickets and
 * reservation replies arrive as event bus events and are forwarded to the presenter. The floating
 * button starts a purchase; if sign-in is requested, a matching sign-in result retries it. The
 * continue button follows presenter.eventPurchases, and is re-enabled after any error.
 */
package com.jalneno.ui.fragment

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.data.model.tickets.EventDetail
import com.data.model.tickets.EventPurchaseItem
import com.data.model.tickets.server.SingleResponse
import com.jalneno.R
import com.jalneno.databinding.FragmentTicketSelectionBinding
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.TicketSelectionPresenter
import com.jalneno.ui.activity.MainActivity
import com.jalneno.ui.activity.SignInActivity
import com.jalneno.ui.adapter.TicketSelectionListAdapter
import com.jalneno.ui.custom.EventPurchaseTicketCodeView
import com.jalneno.util.DialogUtils
import com.jalneno.view.TicketSelectionView
import org.greenrobot.eventbus.Subscribe
import javax.inject.Inject

class TicketSelectionFragment :
    BaseFragment<FragmentTicketSelectionBinding>(),
    TicketSelectionView, TicketSelectionListAdapter.Listener {
    /**
     * Constants
     */
    object TicketSelectionConstants {
        /**
         * Tags the sign-in launch so onActivityResult can recognise its reply.
         */
        const val SIGN_REQUEST_CODE = 1
        /**
         * Result code sign-in must return before the purchase is retried; both constants are 1.
         */
        const val SIGN_RESULT_CODE = 1
    }

    /**
     * Dependencies
     */
    @Inject
    lateinit var presenter: TicketSelectionPresenter

    /**
     * Variables
     */
    private lateinit var adapter: TicketSelectionListAdapter

    /**
     * Resolved on first use, the fetch in onCreate, and reused for the checkout navigation.
     */
    private val eventId: String by lazy { args.eventId }

    private val args: TicketSelectionFragmentArgs by navArgs()

    // region Override methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is registered before fetching so the presenter's callbacks have a target.
        presenter.takeView(this)
        fetchTicketsList(eventId)
        // addItems and resetAdapter use the lateinit adapter set here, so neither may be reached
        // before this call.
        initTicketSelectionList()
        setTitle()
    }

    override fun onResume() {
        super.onResume()
        // Re-checked on each resume so the button matches whatever eventPurchases holds now.
        continueButtonEnabled(presenter.eventPurchases.isNotEmpty())
    }

    // endregion
    // region Private methods
    private fun initTicketSelectionList() {
        adapter = TicketSelectionListAdapter(ArrayList(), this)
        binding.recyclerTicketSelectionList.adapter = adapter
        // Starts the list's layout animation for the rows about to be added.
        binding.recyclerTicketSelectionList.scheduleLayoutAnimation()
    }

    private fun fetchTicketsList(eventId: String) {
        presenter.fetchTickets(eventId)
    }
    // endregion
    // region TicketSelectionView implementation

    override fun addItems(eventPurchaseList: List<EventPurchaseItem>) {
        adapter.addItems(eventPurchaseList)
    }

    override fun showError(error: Any) {
        // An Int is treated as a string resource id; any other value is cast to String and shown
        // as is.
        when (error) {
            is Int -> DialogUtils.showMessage(activity as MainActivity, getString(error))
            else -> DialogUtils.showMessage(activity as MainActivity, error as String)
        }
        // Re-enabled so the user can try again after closing the dialog.
        continueButtonEnabled(true)
    }

    override fun showNoCpfError() {
        DialogUtils.showMessageWithTitle(
            activity as MainActivity, getString(R.string.attention), getString(
                R.string.no_cpf_error
            )
        )
        continueButtonEnabled(true)
    }

    override fun hideLoading() {
        super.hideLoading()
        // Once loading ends the button is enabled only if eventPurchases holds at least one item.
        continueButtonEnabled(presenter.eventPurchases.isNotEmpty())
    }

    override fun showOrderReviewScreen(eventDetail: EventDetail?) {
        // Checkout receives the eventId taken from this screen's arguments.
        val directions = TicketSelectionFragmentDirections.actionTicketSelectionScreenToCheckoutGraph(eventId)
        findNavController().safeNavigate(directions)
    }

    override fun startSignIn() {
        // The reply is matched in onActivityResult by SIGN_REQUEST_CODE.
        startActivityForResult(SignInActivity.getActivityIntent(requireContext()), TicketSelectionConstants.SIGN_REQUEST_CODE)
    }

    override fun showTicketCodeRequest(
        viewHolder: TicketSelectionListAdapter.TicketSelectionListViewHolder,
        eventPurchase: EventPurchaseItem,
        currentQuantity: Int,
        currentValue: Double
    ) {
        val ticketCodeView = EventPurchaseTicketCodeView(requireContext())
        DialogUtils.showTicketCodeDialog(activity as MainActivity, ticketCodeView) {
            // An empty code closes the dialog without adding anything; otherwise the code is
            // stored on the item as ticket_password before the presenter adds it with the quantity
            // and value captured when the dialog opened.
            if (ticketCodeView.ticketCode.isNotEmpty()) {
                eventPurchase.ticket_password = ticketCodeView.ticketCode
                presenter.addItem(viewHolder, eventPurchase, currentQuantity, currentValue)
            }
        }
    }

    override fun updateTicketQuantity(
        viewHolder: TicketSelectionListAdapter.TicketSelectionListViewHolder,
        currentQuantity: Int
    ) {
        viewHolder.updateQuantity(currentQuantity)
    }

    override fun resetAdapter(initialEventPurchaseList: List<EventPurchaseItem>) {
        adapter.clearItems()
        // onEach clears each item's ticket_password in place and returns the same list, so
        // restored items start without a code.
        adapter.addItems(initialEventPurchaseList.onEach { it.ticket_password = null })
    }

    override fun setTitle() {
        binding.pageTitle.text = args.eventName
    }

    // endregion
    // region TicketSelectionListAdapter.Listener implementation
    override fun onItemAdded(
        ticketSelectionItemViewHolder: TicketSelectionListAdapter.TicketSelectionListViewHolder,
        currentQuantity: Int,
        currentValue: Double,
        ticket: EventPurchaseItem,
        needPassword: Boolean
    ) {
        // needPassword is passed through unchanged; showTicketCodeRequest is the view call that
        // asks the user for a code.
        presenter.onItemAdded(ticketSelectionItemViewHolder, currentQuantity, currentValue, ticket, needPassword)
    }

    override fun onItemRemoved(
        ticketSelectionItemViewHolder: TicketSelectionListAdapter.TicketSelectionListViewHolder,
        currentQuantity: Int,
        currentValue: Double,
        ticket: EventPurchaseItem
    ) {
        presenter.onItemRemoved(ticketSelectionItemViewHolder, currentQuantity, currentValue, ticket)
        // A removal leaves the row below its maximum, so the add button that onMaxExceeds may have
        // disabled is turned back on.
        ticketSelectionItemViewHolder.enableAddButton()
    }

    override fun onMaxExceeds(
        ticketSelectionItemViewHolder: TicketSelectionListAdapter.TicketSelectionListViewHolder,
        currentQuantity: Int,
        currentValue: Double
    ) {
        // Only the add button is disabled; the presenter is not told and the quantity stays as it
        // is.
        ticketSelectionItemViewHolder.disableAddButton()
    }

    override fun notifyItemsInserted(count: Int) {
        binding.floatingButton.visible()
        // The button is shown either way; with zero tickets the empty-state views appear and the
        // button is greyed and made unclickable, while any positive count shows the list.
        if (count > 0) {
            binding.recyclerTicketSelectionList.visible()
        } else {
            binding.noTicketsImage.visible()
            binding.noTicketsTitle.visible()
            binding.noTicketsDescription.visible()
            binding.floatingButton.background = ContextCompat.getDrawable(
                activity as MainActivity,
                R.drawable.disabled_button_background
            )
            binding.floatingButton.isClickable = false
        }
    }

    // endregion
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both codes must match; a cancelled or different result does nothing, and a match retries
        // the purchase through the same path as a button tap.
        if (requestCode == TicketSelectionConstants.SIGN_REQUEST_CODE && resultCode == TicketSelectionConstants.SIGN_RESULT_CODE) {
            onPurchaseClicked()
        }
    }

    override fun getViewBinding() = FragmentTicketSelectionBinding.inflate(layoutInflater)

    override fun setListeners() {
        // Taps and a successful sign-in both go through onPurchaseClicked.
        binding.floatingButton.setOnClickListener {
            onPurchaseClicked()
        }
    }

    private fun onPurchaseClicked() {
        presenter.onPurchaseClicked()
    }

    // region Event Bus

    @Subscribe
    fun onEvent(eventPurchaseList: List<EventPurchaseItem>) {
        // Ticket lists posted on the event bus are handed straight to the presenter.
        presenter.onTicketsFetched(eventPurchaseList)
    }

    @Subscribe
    fun onEvent(singleResponse: SingleResponse) {
        // success must be exactly true; false or null counts as failure, and a failure whose
        // message is null is dropped without telling the presenter.
        if (singleResponse.success == true) presenter.onItemsReserved()
        else singleResponse.message?.let { presenter.onReserveError(it) }
    }
    // endregion
}
