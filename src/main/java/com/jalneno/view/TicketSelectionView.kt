/*
 * Contract for the ticket selection screen, whose rows are TicketSelectionListAdapter view
 * holders. The list is filled with EventPurchaseItem entries and can be reset to an initial list.
 * Calls for a single row take its holder, either to update that row's quantity or to ask for a
 * code together with the row's current quantity and value. The remaining calls report errors,
 * enable or disable continue, set the title, and lead to sign-in or order review.
 */
package com.jalneno.view

import com.data.model.tickets.EventDetail
import com.data.model.tickets.EventPurchaseItem
import com.jalneno.ui.adapter.TicketSelectionListAdapter

interface TicketSelectionView {
    fun showLoading()
    fun hideLoading()
    fun addItems(eventPurchaseList: List<EventPurchaseItem>)
    fun showTicketCodeRequest(
        viewHolder: TicketSelectionListAdapter.TicketSelectionListViewHolder,
        eventPurchase: EventPurchaseItem,
        currentQuantity: Int,
        currentValue: Double
    )
    fun continueButtonEnabled(enabled: Boolean)
    fun updateTicketQuantity(viewHolder: TicketSelectionListAdapter.TicketSelectionListViewHolder, currentQuantity: Int)
    fun showError(error: Any)
    fun startSignIn()
    fun showNoCpfError()
    fun showOrderReviewScreen(eventDetail: EventDetail?)
    fun resetAdapter(initialEventPurchaseList: List<EventPurchaseItem>)
    fun setTitle()
}
