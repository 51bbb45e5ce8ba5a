/*
 * Shows banner images and reports a tapped banner to the listener as an event. The adapter keeps
 * its own copy of the list, so rows change only through clearItems and addItems.
 */
package com.jalneno.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.data.model.tickets.Banner
import com.data.model.tickets.Event
import com.jalneno.R
import com.jalneno.databinding.ViewBannerListItemBinding

class BannerListAdapter(
    bannerList: List<Banner>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<BannerListAdapter.BannerViewHolder>() {

    /**
     * A private copy, so changing the list passed in does not change the adapter.
     */
    private val banners = bannerList.toMutableList()

    interface OnItemClickListener {
        fun onBannerSelected(event: Event)
    }

    class BannerViewHolder(val binding: ViewBannerListItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BannerViewHolder(ViewBannerListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        val banner = banners[position]
        holder.binding.apply {
            // The event name serves as the image's accessibility description.
            imageBanner.contentDescription = banner.eventName
            Glide.with(imageBanner).load(banner.image).placeholder(R.drawable.event_banner_placeholder).into(imageBanner)
            root.setOnClickListener { listener.onBannerSelected(banner.toEvent()) }
        }
    }

    override fun getItemCount() = banners.size

    fun clearItems() {
        val count = banners.size
        banners.clear()
        // The old size is taken before clearing so the removal notice covers every former row. For
        // example, 5 banners give the range 0 to 4.
        notifyItemRangeRemoved(0, count)
    }

    fun addItems(items: List<Banner>) {
        val start = banners.size
        banners.addAll(items)
        notifyItemRangeInserted(start, items.size)
    }
}
