/*
 * Shows a fixed list of store categories by name and hands the tapped category to the listener
 * given at construction; nothing here changes the list after that.
 */
package com.jalneno.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.data.model.store.StoreCategory
import com.jalneno.databinding.ViewStoreCategoryItemBinding

class StoreCategoryListAdapter(
    private val categories: List<StoreCategory>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<StoreCategoryListAdapter.CategoryViewHolder>() {

    class CategoryViewHolder(val binding: ViewStoreCategoryItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CategoryViewHolder(ViewStoreCategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        holder.binding.categoryName.text = category.name
        /**
         * The click lambda captures this bind's category, so a recycled holder reports the
         * category it was last bound to.
         */
        holder.binding.root.setOnClickListener { listener.onCategorySelected(category) }
    }

    override fun getItemCount() = categories.size

    /**
     * The one callback the host implements to receive a tapped category.
     */
    interface OnItemClickListener {
        fun onCategorySelected(category: StoreCategory)
    }
}
