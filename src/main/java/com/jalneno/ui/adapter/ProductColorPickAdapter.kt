/*
 * Lists a product's option values as image tiles, or as names when a value has no image, with at
 * most one tile checked. The adapter keeps the checked position and the one before it as plain
 * ints. A click updates both, redraws the old and new rows and then reports the chosen option to
 * OnItemClickListener, while onBindViewHolder shows or hides the check mark from selectedItem.
 */
package com.jalneno.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.data.model.store.ProductDetail
import com.jalneno.databinding.ViewColorPickerItemBinding
import com.jalneno.extensions.dpToPixel
import com.jalneno.extensions.invisible
import com.jalneno.extensions.visible

class ProductColorPickAdapter(
    private val colorList: List<ProductDetail.Option.ProductOptionValue>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<ProductColorPickAdapter.ColorListViewHolder>() {

    /**
     * Position of the checked row; -1 means nothing is checked, and no position ever matches it.
     */
    var selectedItem: Int = -1
    /**
     * Position checked before the latest click, kept so its check mark can be cleared; -1 until
     * the first click.
     */
    var lastSelectedItem: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorListViewHolder {
        return ColorListViewHolder(
            ViewColorPickerItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ColorListViewHolder, position: Int) {
        // The check state comes from the adapter's field and not from the holder, so recycled rows
        // show the right mark.
        if (position == selectedItem) holder.itemChecked() else holder.itemUnchecked()
        holder.bind(colorList[position])
    }

    override fun getItemCount(): Int = colorList.size

    inner class ColorListViewHolder(
        private val binding: ViewColorPickerItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        private val context = itemView.context

        fun bind(option: ProductDetail.Option.ProductOptionValue) {
            // 10 dp converted to pixels for the current density, used on all four corners together
            // with a centre crop.
            val cornerRadius = 10.dpToPixel(context).toFloat()
            Glide.with(binding.color.context)
                .load(option.image)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .transition(DrawableTransitionOptions.withCrossFade())
                .transform(
                    CenterCrop(),
                    GranularRoundedCorners(cornerRadius, cornerRadius, cornerRadius, cornerRadius)
                )
                .into(binding.color)
            // A value without an image (e.g. a size) is told apart by its name.
            binding.name.text = if (option.image == null) option.name else null

            // First click on row 2 leaves lastSelectedItem at -1, so it becomes 2 and only row 2
            // is redrawn. A later click on row 5 redraws row 2 to drop its mark, sets
            // lastSelectedItem to 5 and redraws row 5. Clicking the checked row again leaves it
            // checked and reports it again.
            binding.root.setOnClickListener {
                selectedItem = bindingAdapterPosition
                lastSelectedItem =
                    if (lastSelectedItem == -1) selectedItem else {
                        notifyItemChanged(lastSelectedItem)
                        selectedItem
                    }
                notifyItemChanged(selectedItem)
                listener.onColorSelect(option)
            }
        }

        fun itemChecked() {
            binding.checked.visible()
        }

        fun itemUnchecked() {
            binding.checked.invisible()
        }
    }

    /**
     * Called on each tile click with the option value that was bound to that row.
     */
    interface OnItemClickListener {
        fun onColorSelect(option: ProductDetail.Option.ProductOptionValue)
    }
}
