/*
 * Gives each item a row with two texts, and subclasses choose the name and detail text for their
 * item type. PurchasedProductsListAdapter fills the rows from a store order's products.
 */
package com.jalneno.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.data.model.store.server.StoreGetOrderResponse
import com.jalneno.databinding.ViewPurchasedItemBinding
import com.jalneno.extensions.formatBRL

/** Rows of a name and a detail, as the purchase confirmation lists what was bought. */
abstract class PurchasedListAdapter<T>(private val items: List<T>) : RecyclerView.Adapter<PurchasedListAdapter.Holder>() {

    class Holder(val binding: ViewPurchasedItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Returning null leaves the name blank.
     */
    abstract fun name(item: T): String?

    abstract fun detail(item: T): String?

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ViewPurchasedItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.binding.itemName.text = name(items[position])
        holder.binding.itemDetail.text = detail(items[position])
    }

    override fun getItemCount() = items.size
}

class PurchasedProductsListAdapter(products: List<StoreGetOrderResponse.StoreOrder.Product>) :
    PurchasedListAdapter<StoreGetOrderResponse.StoreOrder.Product>(products) {
    override fun name(item: StoreGetOrderResponse.StoreOrder.Product) = item.name
    /**
     * The detail is the quantity and the unit price. Quantity 2 and price 10.0 give "2x " followed
     * by the BRL text of 10.0. A null quantity counts as 1 and a null price as 0.0.
     */
    override fun detail(item: StoreGetOrderResponse.StoreOrder.Product) = "${item.quantity ?: 1}x ${(item.price ?: 0.0).formatBRL()}"
}
