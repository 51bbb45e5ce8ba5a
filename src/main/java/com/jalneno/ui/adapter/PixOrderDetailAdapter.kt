/*
 * Shows one row per order installment, with its expiration date, its amount in BRL and either copy
 * and share actions for an existing Pix entry or a button to generate one. The list is fixed at
 * construction, and each click is handed to the InstallmentListener with the Pix url or the
 * installment itself. Copying also swaps the copy icon for three seconds through a main-thread
 * Handler.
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

class PixOrderDetailAdapter(
    private var installmentList: List<EventOrderDetail.OrderInstallment>,
    private val listener: InstallmentListener
) : RecyclerView.Adapter<PixOrderDetailAdapter.PixOrderDetailListViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PixOrderDetailListViewHolder {
        return PixOrderDetailListViewHolder(
            ViewBilletOrderDetailListItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: PixOrderDetailListViewHolder, position: Int) {
        holder.bind(installmentList[position])
    }

    override fun getItemCount(): Int = installmentList.size

    /**
     * Read-only view of the list the rows are bound from; callers get the same list the adapter
     * indexes into.
     */
    val items: List<EventOrderDetail.OrderInstallment>
        get() = installmentList

    inner class PixOrderDetailListViewHolder(
        private val binding: ViewBilletOrderDetailListItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        private val context = itemView.context

        fun bind(installment: EventOrderDetail.OrderInstallment) {
            // The installment's timestamp is parsed with the CommonsUtils.SERVER_DATE_TIME pattern
            // and printed back as dd/MM/yyyy before it fills the expiration string resource.
            binding.expirationDate.text = context.resources.getString(
                R.string.expiration,
                CommonsUtils.dateToString(
                    "dd/MM/yyyy",
                    CommonsUtils.stringToDate(CommonsUtils.SERVER_DATE_TIME, installment.expirationDate)
                )
            )

            // A null amount sets null text, which empties the field, so a recycled row never keeps
            // an older price.
            binding.billetValue.text = installment.amount?.formatBRL()

            // Only the first Pix entry is used. A null or empty pixList falls through to the
            // generate button. A recycled row hides what the other case showed.
            installment.pixList?.firstOrNull()?.let { pix ->
                binding.generateInstallment.gone()
                binding.copyContent.visible()
                // The icon swap runs before the listener, so the copied feedback shows however
                // long the listener takes.
                binding.copyContent.setOnClickListener {
                    onCopyBarCodeClicked()
                    listener.onCopyClicked(pix.url)
                }
                binding.share.visible()
                binding.share.setOnClickListener { listener.onShareClicked(pix.url) }
            } ?: binding.generateInstallment.run {
                binding.copyContent.gone()
                binding.share.gone()
                visible()
                setOnClickListener { listener.onGenerateInstallmentClicked(installment) }
            }
        }

        /**
         * Shows the copied icon at once and posts a reset to the normal copy icon; the view is
         * hidden while its image changes and then shown again.
         */
        private fun onCopyBarCodeClicked() {
            binding.copyContent.invisible()
            binding.copyContent.setImageResource(R.drawable.ic_copied_barcode)
            binding.copyContent.visible()

            // Each click posts its own delayed reset and none is cancelled, so two quick clicks
            // give two resets, each 3000 ms after its own click.
            Handler(Looper.getMainLooper()).postDelayed({
                binding.copyContent.invisible()
                binding.copyContent.setImageResource(R.drawable.ic_copy_content_alternative)
                binding.copyContent.visible()
            }, 3000)
        }
    }
}
