/*
 * Binds each item by its toString text and reports a tap with the item itself; filter rebuilds the
 * shown subset from the full list and redraws every row.
 */
package com.jalneno.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalneno.databinding.ViewSearchableListItemBinding

/** A list of items shown by their text, filtered by [filter]. */
class SearchableListAdapter(
    private val items: List<Any>,
    private var filteredItems: List<Any>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<SearchableListAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemSelected(item: Any)
    }

    class ViewHolder(val binding: ViewSearchableListItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ViewSearchableListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        /**
         * Positions index filteredItems, so a tap reports the item from the filtered list,
         * whatever its place in items.
         */
        val item = filteredItems[position]
        holder.binding.itemName.text = item.toString()
        holder.binding.root.setOnClickListener { listener.onItemSelected(item) }
    }

    override fun getItemCount() = filteredItems.size

    fun filter(text: String) {
        // Matches a case-insensitive substring of toString against the trimmed query; a query of
        // only spaces trims to nothing, and every item matches it.
        filteredItems = items.filter { it.toString().contains(text.trim(), ignoreCase = true) }
        notifyDataSetChanged()
    }
}
