/*
 * Both adapters share CreditCardViewHolder to draw a saved card's brand logo, last digits and
 * holder name. CreditCardListAdapter owns a copy of the cards, removes them one at a time through
 * deleteCard and reports a tap with the card's id and current position.
 * RegisteredCreditCardListAdapter shows a fixed list with an instalment label on every row and
 * reports only the tapped position.
 */
package com.jalneno.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.data.model.tickets.server.UserCardResult
import com.jalneno.R
import com.jalneno.databinding.ViewCreditCardItemBinding
import com.jalneno.extensions.visible
import com.jalneno.util.PaymentsUtil

/** One row of a saved card: brand, last digits and holder. */
class CreditCardViewHolder(val binding: ViewCreditCardItemBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(card: UserCardResult) {
        val context = binding.root.context
        binding.cardFlagLogo.setImageResource(PaymentsUtil.getCardImageResourceId(card.flag, "white", context))
        binding.cardNumber.text = context.getString(R.string.credit_card_number, card.last_digits)
        binding.cardHolderName.text = card.holder_name
    }

    companion object {
        fun create(parent: ViewGroup) =
            CreditCardViewHolder(ViewCreditCardItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}

/** The saved cards of My Cards; a tap asks to delete the card. */
class CreditCardListAdapter(cards: List<UserCardResult>, private val listener: OnItemClickListener) :
    RecyclerView.Adapter<CreditCardViewHolder>() {

    private val cards = cards.toMutableList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CreditCardViewHolder.create(parent)

    override fun onBindViewHolder(holder: CreditCardViewHolder, position: Int) {
        holder.bind(cards[position])
        holder.itemView.setOnClickListener {
            // The position is read when the row is tapped, not when it is bound, so it stays right
            // after earlier rows are deleted. A value of -1 (NO_POSITION), such as while the row
            // is being removed, makes the tap do nothing.
            holder.bindingAdapterPosition.takeIf { it >= 0 }?.let { listener.onCardSelected(cards[it].id, it) }
        }
    }

    override fun getItemCount() = cards.size

    /**
     * Callers must pass a current position, such as the one onCardSelected reports. The list and
     * the notice change together, so the rows below shift up.
     */
    fun deleteCard(position: Int) {
        cards.removeAt(position)
        notifyItemRemoved(position)
    }

    interface OnItemClickListener {
        fun onCardSelected(cardId: Int, cardPosition: Int)
    }
}

/** The saved cards offered on the payment methods, with how many instalments they allow. */
class RegisteredCreditCardListAdapter(
    private val cards: List<UserCardResult>,
    private val installmentCount: Int,
    private val listener: Listener
) : RecyclerView.Adapter<CreditCardViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CreditCardViewHolder.create(parent)

    override fun onBindViewHolder(holder: CreditCardViewHolder, position: Int) {
        holder.bind(cards[position])
        holder.binding.cardInstallments.apply {
            // Every row shows the same instalment count that was given to the adapter.
            text = context.getString(R.string.pay_card_installments, installmentCount)
            visible()
        }
        holder.itemView.setOnClickListener { listener.onRegisteredCardSelected(holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = cards.size

    interface Listener {
        fun onRegisteredCardSelected(position: Int)
    }
}
