/*
 * Holds the state of a ticket selection screen and passes data between the view and the
 * interactor. takeView must come first, because it sets the view and creates eventPurchases.
 * fetchTickets shows loading and asks the interactor for the items, and the result comes back
 * through onTicketsFetched. Add and remove events then keep three values in step: eventPurchases
 * (item to quantity), totalValue and the shared ticketCountArray (item id to quantity).
 * onPurchaseClicked checks the selection, the signed-in user and the cpf before it asks for a
 * reservation, which ends in onItemsReserved or onReserveError.
 */
package com.jalneno.presenter

import com.data.interactor.TicketSelectionInteractor
import com.data.model.tickets.EventDetail
import com.data.model.tickets.EventPurchaseItem
import com.data.model.tickets.server.EventPurchaseItemParams
import com.jalneno.CustomApplication
import com.jalneno.R
import com.jalneno.ui.adapter.TicketSelectionListAdapter.TicketSelectionListViewHolder
import com.jalneno.view.TicketSelectionView

import javax.inject.Inject

class TicketSelectionPresenter @Inject constructor(private val interactor: TicketSelectionInteractor) {

    private lateinit var view: TicketSelectionView
    lateinit var eventPurchases: HashMap<EventPurchaseItem, Int>

    private var event: EventDetail? = null
    private var totalValue: Double = 0.0
    private lateinit var initialEventPurchaseList: List<EventPurchaseItem>


    fun takeView(view: TicketSelectionView) {
        this.view = view
        eventPurchases = HashMap()
    }

    fun fetchTickets(eventId: String) {
        view.showLoading()
        interactor.fetchPurchaseDetails(eventId)
    }

    private fun setTicketCountArray(eventPurchaseList: List<EventPurchaseItem>) {
        ticketCountArray = HashMap(eventPurchaseList.size)
    }

    fun onTicketsFetched(eventPurchaseList: List<EventPurchaseItem>) {
        // Kept so that onReserveError can reset the adapter to the items as they were fetched.
        initialEventPurchaseList = eventPurchaseList
        view.apply {
            hideLoading()
            addItems(eventPurchaseList)
        }

        // The shared map is replaced with an empty one, so counts from an earlier load are
        // dropped; the list size only presizes it.
        setTicketCountArray(eventPurchaseList)
    }

    fun onItemAdded(
        viewHolder: TicketSelectionListViewHolder,
        currentQuantity: Int,
        currentValue: Double,
        eventPurchase: EventPurchaseItem,
        needPassword: Boolean) {
        // A code is requested only when the item needs one, the quantity is above zero and the
        // item has no stored ticket_password; otherwise the addition goes straight through.
        if (needPassword && currentQuantity > 0 && eventPurchase.ticket_password == null){
            view.showTicketCodeRequest(viewHolder, eventPurchase, currentQuantity, currentValue)
        } else {
            addItem(viewHolder, eventPurchase, currentQuantity, currentValue)
        }
    }

    fun addItem(viewHolder: TicketSelectionListViewHolder, eventPurchase: EventPurchaseItem, currentQuantity: Int, currentValue: Double) {
            view.continueButtonEnabled(true)
            // currentQuantity overwrites this item's stored count instead of adding to it, while
            // currentValue is added to the running total.
            eventPurchases[eventPurchase] = currentQuantity
            totalValue += currentValue
            ticketCountArray[eventPurchase.id] = currentQuantity
            view.updateTicketQuantity(viewHolder, currentQuantity)
    }

    fun onItemRemoved(
        viewHolder: TicketSelectionListViewHolder,
        currentQuantity: Int,
        currentValue: Double,
        eventPurchase: EventPurchaseItem
    ) {
        when {
            // Above zero, the stored count goes down by one. At zero, the item leaves the map and
            // its stored code is cleared, so adding it again asks for the code anew.
            currentQuantity > 0 -> eventPurchases[eventPurchase] = eventPurchases[eventPurchase]!! - 1
            else -> {
                eventPurchases.remove(eventPurchase)
                eventPurchase.ticket_password = null
            }
        }

        totalValue -= currentValue
        ticketCountArray[eventPurchase.id] = currentQuantity

        view.updateTicketQuantity(viewHolder, currentQuantity)

        if (eventPurchases.isEmpty()) view.continueButtonEnabled(false)
    }

    fun onPurchaseClicked() {

        if (eventPurchases.isEmpty()) {
            view.continueButtonEnabled(true)
            view.showError(R.string.select_tickets_error)
            return
        }

        val user = CustomApplication.application.user
        // Without a signed-in user, the view is sent to sign-in and nothing is reserved.
        user ?: return view.startSignIn()

        if (user.cpf == null) {
            view.showNoCpfError()
            return
        }

        view.showLoading()

        val eventPurchaseItemParamList: ArrayList<EventPurchaseItemParams> = arrayListOf()
        // Each selected entry becomes one request item made of quantity, item id and stored code,
        // with the last two arguments null.
        eventPurchases.map {
            eventPurchaseItemParamList.add(
                EventPurchaseItemParams(
                    it.value,
                    it.key.id,
                    it.key.ticket_password,
                    null,
                    null
                )
            )
        }

        interactor.doTicketsReserve(eventPurchaseItemParamList)
    }

    fun onItemsReserved() {
        view.apply {
            hideLoading()
            showOrderReviewScreen(event)
        }
    }

    fun onReserveError(message: String) {
        view.hideLoading()
        // Both selection maps are emptied and the list is reset, so the user picks again from the
        // fetched items.
        eventPurchases.clear()
        ticketCountArray.clear()
        view.showError(message)
        view.resetAdapter(initialEventPurchaseList)
    }

    companion object {
        /**
         * Lives in the companion, so every presenter instance and any outside reader see the same
         * map; it exists only after a fetch completes.
         */
        lateinit var ticketCountArray: MutableMap<Int, Int>
    }
}
