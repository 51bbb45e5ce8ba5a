/*
 * Shows store products as cards with an image, name and price, and can grow by appended pages or
 * be emptied. addItems and clearItems replace the held list and then notify the RecyclerView, so
 * the list and the notifications stay in step. When limitItemSize is set, each card is sized to a
 * share of the screen width as its holder is created. A tap passes the product id and the
 * adapter's storeId to OnItemClickListener.
 */
package com.jalneno.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.data.model.store.Store
import com.jalneno.R
import com.jalneno.databinding.ViewProductListItemBinding
import com.jalneno.extensions.dpToPixel
import com.jalneno.extensions.formatBRL
import kotlin.math.roundToInt

class ProductListAdapter(
    private var productList: List<Store.Product>,
    private val listener: OnItemClickListener,
    private val limitItemSize: Boolean,
    private val storeId: Int
) : RecyclerView.Adapter<ProductListAdapter.ProductListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductListViewHolder {
        return ProductListViewHolder(
            ViewProductListItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ProductListViewHolder, position: Int) {
        holder.bind(productList[position])
    }

    override fun getItemCount(): Int = productList.size

    /**
     * With 10 items held, lastIndex is 9, so 5 new products are reported as inserted at 10 with
     * count 5; on an empty list, lastIndex is -1 and insertion starts at 0.
     */
    fun addItems(products: List<Store.Product>) {
        val index = productList.lastIndex
        val newItemsCount = products.size
        productList = productList + products
        // New items start right after the previous last position
        notifyItemRangeInserted(index + 1, newItemsCount)
    }

    /**
     * Returns the list held at the time of the call; after addItems or clearItems it is a
     * different list object.
     */
    val items: List<Store.Product>
        get() = productList

    /**
     * A cleared copy takes the place of the list, which is left untouched, and every row is
     * redrawn because the count dropped to zero.
     */
    fun clearItems() {
        productList = productList.toMutableList().also { it.clear() }
        notifyDataSetChanged()
    }

    inner class ProductListViewHolder(private val binding: ViewProductListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private val context = itemView.context

        /**
         * The width is set once per holder, not per bind; on a 1080 px wide screen it is 1080 /
         * 2.3 = 469.6, rounded to 470 px, so about two and a bit cards fit across.
         */
        init {
            if (limitItemSize) {
                val width = (context.resources.displayMetrics.widthPixels / 2.3).roundToInt()
                binding.root.apply {
                    layoutParams.width = width
                }
            }
        }

        fun bind(product: Store.Product) {
            binding.productImage.apply {
                // Clips the image to the view's outline, so the drawn bitmap cannot spill past its
                // shape.
                clipToOutline = true
            }

            // GranularRoundedCorners takes top-left, top-right, bottom-right and bottom-left, so
            // only the two top corners are rounded and the bottom edge stays square.
            val cornerRadius = 10.dpToPixel(context).toFloat()
            Glide.with(binding.productImage.context)
                .load(product.image)
                .placeholder(ContextCompat.getDrawable(context, R.drawable.rounded_top_corners_rectangle))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .transform(CenterCrop(), GranularRoundedCorners(cornerRadius, cornerRadius, 0f, 0f))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(binding.productImage)

            binding.productName.text = product.name
            binding.productPrice.text = product.price?.formatBRL()

            // A product with a null productId ignores taps, since the listener needs a non-null
            // id.
            binding.root.setOnClickListener {
                product.productId?.let { listener.onProductSelected(it, storeId) }
            }
        }
    }

    interface OnItemClickListener {
        fun onProductSelected(productId: Int, storeId: Int)
    }
}
