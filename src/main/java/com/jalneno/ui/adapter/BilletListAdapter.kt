/*
 * A RecyclerView adapter that shows payment billets as rows, each with an expiration date, a
 * copy-barcode button and a share button. Rows come from one of two sources. When storeBillet is
 * given, it supplies every row through bindStore. Otherwise billetList supplies them through bind.
 * Button taps go to the Listener as strings, and a copy tap swaps the button into a "copied" look
 * for 3000 ms, using a Handler on the main looper.
 */
package com.jalneno.ui.adapter

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.data.model.store.server.StorePaymentBilletResponse
import com.data.model.tickets.PaymentTransaction
import com.data.util.CommonsUtils
import com.jalneno.R
import com.jalneno.databinding.ViewBilletListItemBinding
import com.jalneno.extensions.formatRegularDate
import com.jalneno.extensions.invisible
import com.jalneno.extensions.visible

/**
 * storeBillet defaults to null, so callers that pass only billetList get the PaymentTransaction
 * path.
 */
class BilletListAdapter(
    private var billetList: List<PaymentTransaction>,
    private val listener: Listener,
    private val storeBillet: List<StorePaymentBilletResponse.Billet>? = null
) : RecyclerView.Adapter<BilletListAdapter.BilletListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BilletListViewHolder {
        val binding = ViewBilletListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BilletListViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BilletListViewHolder, position: Int) {
        // Local copy lets the nullable property smart-cast; while storeBillet is non-null, each
        // row binds the store billet at its position.
        val storeBillet = storeBillet
        if (storeBillet != null) {
            holder.bindStore(storeBillet[position])
            return
        }
        // Reached only when storeBillet is null, and getItemCount then sized the list from
        // billetList, so position is in range.
        holder.bind(billetList[position])
    }

    override fun getItemCount(): Int {
        // An empty storeBillet gives zero rows, and billetList is then ignored.
        val storeBillet = storeBillet
        if (storeBillet != null) {
            return storeBillet.size
        }
        return billetList.size
    }

    /**
     * Returns billetList even when rows come from storeBillet, so it need not match what is on
     * screen.
     */
    fun getItems(): List<PaymentTransaction> {
        return billetList
    }

    /**
     * Inner, so the holder can reach the adapter's listener.
     */
    inner class BilletListViewHolder(private val binding: ViewBilletListItemBinding) : RecyclerView.ViewHolder(binding.root) {

        private val context = itemView.context

        /**
         * A null expiration date sets the text to null, which clears the text a recycled row had.
         * The listeners are set again on every bind, so a tap always acts on the billet now shown.
         */
        fun bind(billet: PaymentTransaction) {
            binding.expirationDate.text = billet.billetExpirationDate?.formatRegularDate(CommonsUtils.SERVER_DATE_TIME)
            binding.copyBarCode.setOnClickListener {
                // The copied feedback runs even when the barcode is null, but the listener is only
                // called with a non-null value.
                onCopyBarCodeClicked()
                billet.billetBarCode?.let {
                    listener.onCopyBarCodeClicked(it)
                }
            }
            binding.buttonShare.setOnClickListener {
                billet.billetBarCode?.let {
                    listener.onShareClicked(it)
                }
            }
        }

        fun bindStore(billet: StorePaymentBilletResponse.Billet) {
            binding.expirationDate.text = billet.expiration?.formatRegularDate(CommonsUtils.SERVER_DATE_TIME)
            binding.copyBarCode.setOnClickListener {
                onCopyBarCodeClicked()
                billet.barcode?.let {
                    listener.onCopyBarCodeClicked(it)
                }
            }
            binding.buttonShare.setOnClickListener {
                // Store billets share their url, not their barcode, through the same
                // onShareClicked callback.
                billet.url?.let {
                    listener.onShareClicked(it)
                }
            }
        }

        /**
         * Each tap posts its own restore. For taps at 0 s and 2 s, the label goes back at 3 s,
         * while the second tap is still recent.
         */
        private fun onCopyBarCodeClicked() {
            binding.copyBarCode.invisible()
            binding.copyBarCode.text = context.resources.getString(R.string.copied_bar_code)
            binding.copyBarCode.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_copied_barcode, 0)
            binding.copyBarCode.visible()

            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                binding.copyBarCode.invisible()
                binding.copyBarCode.text = context.resources.getString(R.string.copy_bar_code)
                binding.copyBarCode.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_copy_content, 0)
                binding.copyBarCode.visible()
            }, 3000)
        }
    }

    /**
     * onShareClicked receives a barcode from bind but a URL from bindStore, despite its parameter
     * name.
     */
    interface Listener {
        fun onCopyBarCodeClicked(barCode: String)
        fun onShareClicked(barCode: String)
    }
}
