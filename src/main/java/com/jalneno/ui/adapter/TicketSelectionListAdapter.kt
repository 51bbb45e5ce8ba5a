/*
 * Lists ticket types for purchase in a RecyclerView, with one row per EventPurchaseItem showing
 * name, lot, price, description and a lock icon for password tickets. Each row's plus and minus
 * buttons work out a new quantity and the price change, then report both to the Listener along
 * with the row's holder. The starting count for a row comes from the shared
 * TicketSelectionPresenter.ticketCountArray, keyed by ticket id. The holder offers updateQuantity
 * and the add-button toggles so a listener can change the row's display. Items are only appended
 * or cleared, through addItems and clearItems.
 */
package com.jalneno.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.data.model.tickets.EventPurchaseItem
import com.jalneno.databinding.ViewTicketSelectionItemBinding
import com.jalneno.extensions.formatBRL
import com.jalneno.extensions.gone
import com.jalneno.extensions.visible
import com.jalneno.presenter.TicketSelectionPresenter
import java.util.Calendar

class TicketSelectionListAdapter(
        private var ticketSelectionList: MutableList<EventPurchaseItem>,
        private val listener: Listener
): RecyclerView.Adapter<TicketSelectionListAdapter.TicketSelectionListViewHolder>() {

    interface Listener {
        fun onItemAdded(ticketSelectionItemViewHolder: TicketSelectionListViewHolder, currentQuantity: Int, currentValue: Double, ticket: EventPurchaseItem, needPassword: Boolean)
        fun onItemRemoved(ticketSelectionItemViewHolder: TicketSelectionListViewHolder, currentQuantity: Int, currentValue: Double, ticket: EventPurchaseItem)
        fun onMaxExceeds(ticketSelectionItemViewHolder: TicketSelectionListViewHolder, currentQuantity: Int, currentValue: Double)
        fun notifyItemsInserted(count: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketSelectionListViewHolder {
        return TicketSelectionListViewHolder(
                ViewTicketSelectionItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                )
        )
    }

    override fun onBindViewHolder(holder: TicketSelectionListViewHolder, position: Int) {
        holder.bind(ticketSelectionList[position])
    }

    override fun getItemCount(): Int {
        return ticketSelectionList.size
    }

    inner class TicketSelectionListViewHolder(private val binding: ViewTicketSelectionItemBinding): RecyclerView.ViewHolder(binding.root) {

        fun bind(ticket: EventPurchaseItem) {
            binding.textEventPurchaseItemTitle.text = ticket.name
            binding.textEventPurchaseItemLabel.text = ticket.lot
            binding.textEventPurchaseItemValue.text = ticket.value?.formatBRL()
            binding.textEventPurchaseItemDescription.text = ticket.description
            // The quantity controls are hidden while the current time is before ticket.startDate,
            // so a ticket whose sale has not opened cannot be picked.
            if (Calendar.getInstance().time.before(ticket.startDate)) {
                binding.ticketSelectionItemQuantity.gone()
            } else {
                binding.ticketSelectionItemQuantity.visible()
            }
            binding.textEventPurchaseItemDescription.visibility = if (ticket.description.isNullOrBlank()) View.GONE else View.VISIBLE

            if(ticket.need_password){
                binding.imageEventPurchaseLock.visible()
            } else {
                binding.imageEventPurchaseLock.gone()
            }
            val minQuantity = ticket.minQuantity
            val maxQuantity = ticket.maxQuantity
            // The click handlers count on from the stored count, so a rebound row keeps its choice
            var quantity = 0
            // The stored count is used if there is one, otherwise 0; also copies it into quantity,
            // the mutable count that both click lambdas capture and change.
            val currentQuantity = when {
                TicketSelectionPresenter.ticketCountArray[ticket.id] != null -> TicketSelectionPresenter.ticketCountArray[ticket.id]!!.also { quantity = it }
                else -> {
                    quantity = 0
                    0
                }
            }
            binding.ticketSelectionItemQuantityValue.text = currentQuantity.toString()
            // A row with no stored count drops any ticket_password on the item, so the password
            // check in the add handler applies again.
            if (currentQuantity == 0 && ticket.ticket_password!=null){
                ticket.ticket_password = null
                quantity = 0
            }
            binding.ticketSelectionItemQuantityAdd.setOnClickListener {

                var value = 0.0

                // A password ticket without a password restarts from 0, so the tap reports a first
                // selection (1, or minQuantity) rather than adding to an old count.
                if (ticket.need_password && (ticket.ticket_password.isNullOrEmpty())){
                    quantity = 0
                }
                // With minQuantity above 1, adding only works from zero and jumps straight to
                // minQuantity: with min 4 the count becomes 4 and value is valueWithTax * 4. Later
                // taps leave quantity unchanged and value at 0.0, but the listener is still
                // called.
                if (minQuantity > 1){
                    if (quantity == 0){
                        quantity += minQuantity
                        value = ticket.valueWithTax * minQuantity
                    }
                } else {
                    // Single steps stop at maxQuantity; a tap at the limit reports value 0.0.
                    if (quantity < maxQuantity) {
                        quantity += 1
                        value = ticket.valueWithTax
                    }
                }

                // Fires before onItemAdded whenever the count equals the max, including repeated
                // taps at the limit. With max 3, the third tap sends quantity 3 to both callbacks.
                if (quantity == maxQuantity) {
                    listener.onMaxExceeds(this@TicketSelectionListViewHolder, quantity, value)
                }

                listener.onItemAdded(this@TicketSelectionListViewHolder, quantity, value, ticket, ticket.need_password)
            }

            binding.ticketSelectionItemQuantityRemove.setOnClickListener {
                var value = 0.0

                // This mirrors the add step: with min 4 a count of 4 drops to 0, and value is the
                // amount removed (valueWithTax * 4).
                if (minQuantity > 1){
                    if (quantity > 0){
                        quantity -= minQuantity
                        value = ticket.valueWithTax * minQuantity
                    }
                } else {
                    if (quantity > 0) {
                        quantity -= 1
                        value = ticket.valueWithTax
                    }
                }

                // This is called even when nothing was removed, with value 0.0.
                listener.onItemRemoved(this@TicketSelectionListViewHolder, quantity, value, ticket)
            }
        }

        /**
         * Only the label changes; the quantity captured by the click handlers is not touched.
         */
        fun updateQuantity(quantity: Int) {
            binding.ticketSelectionItemQuantityValue.text = quantity.toString()
        }

        /**
         * A disabled button is drawn at half opacity.
         */
        fun disableAddButton() {
            binding.ticketSelectionItemQuantityAdd.isEnabled = false
            binding.ticketSelectionItemQuantityAdd.alpha = 0.5f
        }

        fun enableAddButton() {
            binding.ticketSelectionItemQuantityAdd.isEnabled = true
            binding.ticketSelectionItemQuantityAdd.alpha = 1.0f
        }
    }

    /**
     * A full refresh follows because every row is removed at once.
     */
    fun clearItems(){
        ticketSelectionList.clear()
        notifyDataSetChanged()

    }

    /**
     * New items are appended after the existing ones. With 3 existing and 2 new, the range (3, 2)
     * is reported as inserted and the listener receives 5.
     */
    fun addItems(ticketsList: List<EventPurchaseItem>) {
        val position = ticketSelectionList.size
        val qtd = ticketsList.size
        ticketSelectionList.addAll(ticketsList)
        notifyItemRangeInserted(position,qtd)
        listener.notifyItemsInserted(ticketSelectionList.size)
    }

    /**
     * This returns the adapter's own list, so outside changes bypass the adapter's notifications.
     */
    fun getItems(): MutableList<EventPurchaseItem> {
        return ticketSelectionList
    }
}
