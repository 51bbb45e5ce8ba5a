/*
 * Shows stores as a name with a logo loaded by Glide, using the agency placeholder until the logo
 * arrives, and passes the tapped store to the listener. The adapter only reads the list, so rows
 * change only if the caller edits the list and notifies the adapter.
 */
package com.jalneno.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.data.model.store.Store
import com.jalneno.R
import com.jalneno.databinding.ViewHomeStoreListItemBinding

class HomeStoreListAdapter(
    private val stores: MutableList<Store>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<HomeStoreListAdapter.StoreViewHolder>() {

    interface OnItemClickListener {
        fun onStoreSelected(store: Store)
    }

    class StoreViewHolder(val binding: ViewHomeStoreListItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        StoreViewHolder(ViewHomeStoreListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: StoreViewHolder, position: Int) {
        val store = stores[position]
        holder.binding.apply {
            textStoreName.text = store.name
            Glide.with(imageStoreLogo).load(store.logo).placeholder(R.drawable.agency_logo_placeholder).into(imageStoreLogo)
            root.setOnClickListener { listener.onStoreSelected(store) }
        }
    }

    override fun getItemCount() = stores.size
}
