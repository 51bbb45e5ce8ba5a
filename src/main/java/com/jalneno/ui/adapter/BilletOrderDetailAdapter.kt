/*
 * A RecyclerView adapter that lists an order's installments. Each row shows a due date and an
 * amount formatted as BRL. If the installment already has a billet, the row offers copy and share,
 * both acting on the first billet's barcode. If it has none, the row offers a generate button
 * instead. Every action is passed to the InstallmentListener, and a copy tap swaps the copy icon
 * for 3000 ms.
 */
package com.jalneno.ui.adapter

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.data.model.tickets.EventOrderDetail
import com.data.util.CommonsUtils
import com.jalneno.R
import com.jalneno.databinding.ViewBilletOrderDetailListItemBinding
import com.jalneno.extensions.formatBRL
import com.jalneno.extensions.gone
import com.jalneno.extensions.invisible
import com.jalneno.extensions.visible
import com.jalneno.ui.fragment.InstallmentListener

/**
 * installmentList is read only by position and size. Rows change only when this adapter is rebuilt
 * or notified.
 */
class BilletOrderDetailAdapter(
    private var installmentList: List<EventOrderDetail.OrderInstallment>,
    private val listener: InstallmentListener
) : RecyclerView.Adapter<BilletOrderDetailAdapter.BilletOrderDetailListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BilletOrderDetailListViewHolder {
        val binding = ViewBilletOrderDetailListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BilletOrderDetailListViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BilletOrderDetailListViewHolder, position: Int) {
        holder.bind(installmentList[position])
    }

    override fun getItemCount(): Int {
        return installmentList.size
    }

    /**
     * Returns the same list that backs the rows.
     */
    fun getItems(): List<EventOrderDetail.OrderInstallment> {
        return installmentList
    }

    inner class BilletOrderDetailListViewHolder(private val binding: ViewBilletOrderDetailListItemBinding) : RecyclerView.ViewHolder(binding.root) {

        private val context = itemView.context

        /**
         * The date is parsed with the server date-time pattern and then written back out as
         * dd/MM/yyyy inside the expiration string. A null amount leaves the value text empty.
         */
        fun bind(installment: EventOrderDetail.OrderInstallment) {
            // Due Date
            binding.expirationDate.text = context.resources.getString(
                R.string.expiration,
                CommonsUtils.dateToString("dd/MM/yyyy", CommonsUtils.stringToDate(CommonsUtils.SERVER_DATE_TIME, installment.expirationDate))
            )

            // Billet Value
            binding.billetValue.text = installment.amount?.formatBRL()

            // Billing
            // Show copy barcode and share button only when installment already has billet; a
            // recycled row hides what the other case showed.
            installment.billets?.firstOrNull()?.let { billet ->
                binding.generateInstallment.gone()
                // Copy Barcode
                binding.copyContent.apply {
                    visible()
                    setOnClickListener {
                        onCopyBarCodeClicked()
                        // Only the first billet is used. A null or empty billets list falls
                        // through to the generate branch below.
                        listener.onCopyClicked(billet.barcode)
                    }
                }

                // Share
                binding.share.apply {
                    visible()
                    setOnClickListener {
                        listener.onShareClicked(billet.barcode)
                    }
                }
                // Returning here keeps the generate button hidden for installments that already
                // have a billet.
                return
            }

            // This branch runs only for installments without a billet. It hides copy and share so
            // that a recycled row does not keep them.
            binding.copyContent.gone()
            binding.share.gone()
            binding.generateInstallment.apply {
                visible()
                setOnClickListener {
                    // The whole installment is passed on, so the listener decides what is
                    // generated for it.
                    listener.onGenerateInstallmentClicked(installment)
                }
            }
        }

        /**
         * The restore uses a different icon, ic_copy_content_alternative, than the copied one.
         * Rapid taps each post their own restore, 3000 ms after that tap.
         */
        private fun onCopyBarCodeClicked() {
            binding.copyContent.invisible()
            binding.copyContent.setImageResource(R.drawable.ic_copied_barcode)
            binding.copyContent.visible()

            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                binding.copyContent.invisible()
                binding.copyContent.setImageResource(R.drawable.ic_copy_content_alternative)
                binding.copyContent.visible()
            }, 3000)
        }
    }
}
