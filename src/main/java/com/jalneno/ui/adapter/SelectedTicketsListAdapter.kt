/*
 * A ListAdapter fed through submitList: Diff decides which rows are the same and which changed,
 * and each ViewHolder fills one grouped ticket row, showing the seats line only when the group has
 * seats.
 */
package com.jalneno.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.data.model.tickets.GroupedCheckoutTickets
import com.jalneno.R
import com.jalneno.databinding.ViewSelectedTicketsListItemBinding
import com.jalneno.extensions.formatBRL
import com.jalneno.extensions.gone
import com.jalneno.extensions.visible

/** The review's rows: each ticket type reserved, how many, the unit value and the seats. */
class SelectedTicketsListAdapter :
    ListAdapter<GroupedCheckoutTickets, SelectedTicketsListAdapter.ViewHolder>(Diff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ViewSelectedTicketsListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(getItem(position))

    class ViewHolder(private val binding: ViewSelectedTicketsListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: GroupedCheckoutTickets) {
            binding.apply {
            ticketName.text = item.name
            ticketLot.text = item.lot
            ticketQuantity.text = item.quantity.toString()
            // The unit label is one fixed string resource, the same for every row.
            ticketUnit.text = root.context.getString(R.string.order_ticket_unit)
            ticketValue.text = item.unitValue.formatBRL()
            // The seats text goes into the eventDate view; when seats is null, that view gets null
            // text and is hidden.
            eventDate.text = item.seats
            if (item.seats == null) eventDate.gone() else eventDate.visible()
            }
        }
    }

    private object Diff : DiffUtil.ItemCallback<GroupedCheckoutTickets>() {
        /**
         * A row is identified by name and lot together, so two groups with the same name but
         * different lots are separate rows. Contents are compared with equals.
         */
        override fun areItemsTheSame(a: GroupedCheckoutTickets, b: GroupedCheckoutTickets) = a.name == b.name && a.lot == b.lot
        override fun areContentsTheSame(a: GroupedCheckoutTickets, b: GroupedCheckoutTickets) = a == b
    }
}
