/*
 * A ListAdapter that shows cart entries, with name, BRL price, quantity, an options count and a
 * rounded product image. Data arrives through submitList and is diffed by cartId. The adapter
 * keeps no cart state of its own. The add, remove, clear and options buttons hand the bound
 * StoreCartItem to the Listener, so a change becomes visible only once a new list is submitted.
 */
package com.jalneno.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.data.model.store.StoreCartItem
import com.jalneno.R
import com.jalneno.databinding.ViewCartProductItemBinding
import com.jalneno.extensions.dpToPixel
import com.jalneno.extensions.formatBRL

/**
 * There is no list in the constructor; rows come only from submitList.
 */
class CartProductListAdapter(
    private val listener: Listener
) : ListAdapter<StoreCartItem, CartProductListAdapter.CartProductListViewHolder>(CartItemDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartProductListViewHolder {
        val binding = ViewCartProductItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CartProductListViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CartProductListViewHolder, position: Int) {
        // getItem reads the list the differ currently holds.
        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * Each cart entry is its own row (keyed by cartId), so two entries of one product with
     * different options stay apart. Their contents are compared with StoreCartItem equality.
     */
    private object CartItemDiffCallback : DiffUtil.ItemCallback<StoreCartItem>() {
        override fun areItemsTheSame(oldItem: StoreCartItem, newItem: StoreCartItem): Boolean {
            return oldItem.cartId == newItem.cartId
        }

        /**
         * If this returns false for a cartId that is still present, the row is rebound in place
         * rather than removed and inserted again.
         */
        override fun areContentsTheSame(oldItem: StoreCartItem, newItem: StoreCartItem): Boolean {
            return oldItem == newItem
        }
    }

    inner class CartProductListViewHolder(private val binding: ViewCartProductItemBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Runs once per holder, not on each bind.
         */
        init {
            setImageHeight()
        }

        fun bind(item: StoreCartItem) {
            // 10 dp is converted to pixels for this context, and the same radius is used for all
            // four corners.
            val radius = 10.dpToPixel(itemView.context).toFloat()
            binding.productName.text = item.name
            binding.productPrice.text = item.price?.formatBRL()
            binding.productItemQuantityValue.text = item.quantity.toString()
            // A null or empty option list leaves the options text empty and untappable, also on a
            // recycled row.
            binding.options.text = null
            binding.options.setOnClickListener(null)
            // The plural form is chosen by the option count, and the count is also the format
            // argument. Two options give the plural form filled with 2.
            item.option?.let { options ->
                if (options.isNotEmpty()) binding.options.text = itemView.context.resources.getQuantityString(R.plurals.options_selected, options.size, options.size)
            }

            // Calling into() on the same ImageView replaces the earlier Glide request for it, so a
            // recycled row does not show the old image. The crop is applied before the rounding.
            Glide.with(binding.productImage.context)
                .load(item.image)
                .transition(DrawableTransitionOptions.withCrossFade())
                .transform(CenterCrop(), GranularRoundedCorners(radius, radius, radius, radius))
                .into(binding.productImage)

            // Each button passes the item bound in this call, not a position, so the callbacks
            // keep working after the list shifts.
            binding.productItemQuantityQuantityAdd.setOnClickListener {
                listener.onItemAdded(item)
            }

            binding.productItemQuantityRemove.setOnClickListener {
                listener.onItemRemoved(item)
            }

            binding.removeIcon.setOnClickListener {
                listener.onItemCleared(item)
            }

            // The options tap is wired only for a non-empty list. Every other row keeps the null
            // listener set above.
            item.option?.let { options ->
                if (options.isNotEmpty()) {
                    binding.options.setOnClickListener {
                        listener.showItemOptions(item)
                    }
                }
            }
        }

        /**
         * Runs from init with the layout params set at inflation, before any measure pass, so the
         * height takes whatever width value those params hold.
         */
        private fun setImageHeight() {
            // Make the product image square
            binding.productImage.layoutParams.height = binding.productImage.layoutParams.width
        }
    }

    /**
     * Every callback receives the StoreCartItem exactly as it was bound.
     */
    interface Listener {
        fun onItemAdded(item: StoreCartItem)
        fun onItemRemoved(item: StoreCartItem)
        fun onItemCleared(item: StoreCartItem)
        fun showItemOptions(item: StoreCartItem)
    }
}
