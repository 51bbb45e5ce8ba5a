/*
 * Shows wallet transactions from an untyped list, casting each element to WalletTransaction when
 * it is bound. Every element must be a WalletTransaction, or the cast throws. Each row shows the
 * description, a reformatted date and the amount, coloured by the amount's sign.
 */
package com.jalneno.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.data.model.tickets.server.WalletTransaction
import com.data.util.CommonsUtils
import com.jalneno.R
import com.jalneno.databinding.ViewWalletHistoryItemBinding
import com.jalneno.extensions.formatBRL
import com.jalneno.extensions.formatRegularDateTime

/** The wallet's moves: deposits in green, payments in red. */
class WalletHistoryListAdapter(private val items: List<Any>) : RecyclerView.Adapter<WalletHistoryListAdapter.ViewHolder>() {

    class ViewHolder(val binding: ViewWalletHistoryItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ViewWalletHistoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val move = items[position] as WalletTransaction
        with(holder.binding) {
            description.text = move.description
            // A null createdAt leaves the date text empty; otherwise the server date-time is
            // reformatted for display.
            date.text = move.createdAt?.formatRegularDateTime(CommonsUtils.SERVER_DATE_TIME)
            amount.text = move.amount.formatBRL()
            // Negative amounts are red, and zero and positive amounts are green; e.g. -20.0 is red
            // and 0.0 is green.
            amount.setTextColor(ContextCompat.getColor(root.context, if (move.amount < 0) R.color.redFailed else R.color.greenSuccess))
        }
    }

    override fun getItemCount() = items.size
}
