/*
 * Binds the user's ordered products to rows. Each row shows the order number, the store name with
 * the order date, the product name with its quantity, and the order total. clearItems empties the
 * list passed in and redraws every row. A tap hands the product back to the listener.
 */
package com.jalneno.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.data.model.store.server.StoreOrderListResponse
import com.jalneno.R
import com.jalneno.databinding.ViewProductOrderListItemBinding
import com.jalneno.extensions.formatBRL
import com.jalneno.extensions.formatRegularDate
import com.data.util.CommonsUtils

/** The user's store orders; a tap opens the order. */
class ProductOrderListAdapter(
    private val items: MutableList<StoreOrderListResponse.Product>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<ProductOrderListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ViewProductOrderListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position])

    override fun getItemCount() = items.size

    @SuppressLint("NotifyDataSetChanged")
    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Inner, so each row can reach the adapter's listener.
     */
    inner class ViewHolder(private val binding: ViewProductOrderListItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(product: StoreOrderListResponse.Product) = with(binding) {
            val context = root.context
            orderNumber.text = context.getString(R.string.order_number, product.orderId.toString())
            // A missing store name or date is skipped. The line may hold one of them, both joined
            // by " · ", or nothing.
            storeName.text = listOfNotNull(
                product.order?.storeInfo?.name,
                product.order?.dateAdded?.formatRegularDate(CommonsUtils.SERVER_DATE_TIME)
            ).joinToString(" · ")
            // A null quantity is shown as 0, and a null total as 0.0 formatted as BRL.
            productName.text = context.getString(R.string.product_order_items, product.name, product.quantity ?: 0)
            orderTotal.text = (product.order?.total ?: 0.0).formatBRL()
            root.setOnClickListener { listener.onOrderSelected(product) }
        }
    }

    interface OnItemClickListener {
        fun onOrderSelected(product: StoreOrderListResponse.Product)
    }
}
