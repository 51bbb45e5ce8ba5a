/*
 * Binds a list of agencies to cards, with an optional extra card at index agencies.size. Card size
 * is fixed when the holder is created. Binding fills the name and logo and sets a click that
 * reports either the agency or the see-more flag. clearItems and addItems change the caller's list
 * in place and redraw every card.
 */
package com.jalneno.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.data.model.tickets.Agency
import com.jalneno.R
import com.jalneno.databinding.ViewAgencyListItemBinding
import com.jalneno.extensions.gone
import com.jalneno.extensions.visible

/**
 * Agencies as cards: in a horizontal list (Home, where [hasSeeMore] adds a trailing "see more"
 * card) or as the pages of an event's agency pager ([isEvent], where every card fills the page).
 * [itemWidth], when given, fixes each card's width in pixels.
 */
class AgencyListAdapter(
    val agencies: MutableList<Agency>,
    private val itemWidth: Int? = null,
    private val isEvent: Boolean = false,
    private val hasSeeMore: Boolean = false,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<AgencyListAdapter.AgencyViewHolder>() {

    interface OnItemClickListener {
        fun onAgencyClicked(agency: Agency?, seeMore: Boolean)
    }

    class AgencyViewHolder(val binding: ViewAgencyListItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AgencyViewHolder {
        val binding = ViewAgencyListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        /**
         * Event pages fill the pager in both directions. An itemWidth, when given, still overrides
         * the width afterwards.
         */
        if (isEvent) binding.root.layoutParams.apply { width = ViewGroup.LayoutParams.MATCH_PARENT; height = ViewGroup.LayoutParams.MATCH_PARENT }
        itemWidth?.let { binding.root.layoutParams.width = it }
        return AgencyViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AgencyViewHolder, position: Int) {
        holder.binding.apply {
            // The see-more slot is the position right after the last agency; with 3 agencies it is
            // position 3. It hides the logo and reports a null agency.
            if (position == agencies.size) {
                textAgencyName.setText(R.string.see_more)
                imageAgencyLogo.gone()
                root.setOnClickListener { listener.onAgencyClicked(null, true) }
                return
            }
            val agency = agencies[position]
            textAgencyName.text = agency.name
            // The logo is made visible again because a recycled see-more holder may have hidden
            // it.
            imageAgencyLogo.visible()
            Glide.with(imageAgencyLogo).load(agency.logo).placeholder(R.drawable.agency_logo_placeholder).into(imageAgencyLogo)
            root.setOnClickListener { listener.onAgencyClicked(agency, false) }
        }
    }

    /**
     * The extra card counts only when hasSeeMore is set and at least one agency exists. With
     * see-more on, 3 agencies give 4 and an empty list gives 0.
     */
    override fun getItemCount() = agencies.size + if (hasSeeMore && agencies.isNotEmpty()) 1 else 0

    fun clearItems() {
        agencies.clear()
        notifyDataSetChanged()
    }

    fun addItems(items: List<Agency>) {
        agencies.addAll(items)
        notifyDataSetChanged()
    }
}
