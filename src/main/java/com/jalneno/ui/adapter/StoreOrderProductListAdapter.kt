/*
 * Shows a fixed list of order products, one row each with the name and a formatted
 * quantity-and-price line; strings and inflation both use the activity passed in.
 */
package com.jalneno.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.data.model.store.server.StoreGetOrderResponse
import com.jalneno.R
import com.jalneno.databinding.ViewStoreOrderProductItemBinding
import com.jalneno.extensions.formatBRL

/** The products of a store order: name, quantity and price. */
class StoreOrderProductListAdapter(
    private val productList: List<StoreGetOrderResponse.StoreOrder.Product>,
    private val activity: FragmentActivity
) : RecyclerView.Adapter<StoreOrderProductListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ViewStoreOrderProductItemBinding.inflate(LayoutInflater.from(activity), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = productList[position]
        holder.binding.productName.text = product.name
        holder.binding.productQuantity.text =
            activity.getString(R.string.orders_product_quantity, product.quantity ?: 0, (product.price ?: 0.0).formatBRL())
    }

    override fun getItemCount() = productList.size

    class ViewHolder(val binding: ViewStoreOrderProductItemBinding) : RecyclerView.ViewHolder(binding.root)
}
