/*
 * Lists ticket orders in a RecyclerView backed by a mutable list that the adapter changes in
 * place. Callers append pages with addItems or empty it with clearItems. Each holder sizes its
 * cover image from the screen width once, when created. Each bind then loads the cover with Glide
 * and fills the text fields. A tap reports the row position together with the adapter's isFuture
 * flag.
 */
package com.jalneno.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.data.model.tickets.MyTicket
import com.jalneno.R
import com.jalneno.databinding.ViewMyTicketsItemBinding
import kotlin.math.roundToInt

/**
 * ticketsList is the caller's list object, so clearItems and addItems change that same list.
 */
class TicketOrderListAdapter(
    private var ticketsList: MutableList<MyTicket>,
    private var isFuture: Boolean,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<TicketOrderListAdapter.TicketViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketViewHolder {
        val binding =
            ViewMyTicketsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TicketViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TicketViewHolder, position: Int) {
        val ticket = ticketsList[position]
        holder.bind(ticket)
    }

    override fun getItemCount() = ticketsList.size

    @SuppressLint("NotifyDataSetChanged")
    fun clearItems() {
        ticketsList.clear()
        // Every row is removed at once, so the whole data set is reported as changed.
        notifyDataSetChanged()
    }

    fun addItems(newTicketList: List<MyTicket>) {
        val size = ticketsList.size
        val newSize = newTicketList.size
        ticketsList.addAll(newTicketList)
        // Inserted rows start at the old size: with 5 existing and 3 new, positions 5 to 7 are
        // announced.
        notifyItemRangeInserted(size, newSize)
    }

    inner class TicketViewHolder(private val binding: ViewMyTicketsItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private val context: Context = itemView.context

        init {
            // Cover size depends only on screen width, so it is set once per holder instead of on
            // each bind.
            setCoverDimensions()
        }

        fun bind(ticket: MyTicket) {
            binding.imageTicketListItem.apply {
                // Clips the image to the outline of the rounded background set in
                // setCoverDimensions.
                clipToOutline = true
                // The memory cache is skipped, so each bind reloads the cover through the
                // automatic disk cache or the network, showing the placeholder meanwhile.
                Glide.with(binding.imageTicketListItem.context)
                    .load(ticket.cover)
                    .placeholder(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.event_list_placeholder
                        )
                    )
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .skipMemoryCache(true)
                    .into(this)
            }

            // Ticket quantity for that event
            binding.ticketQuantity.text = context.resources.getString(
                R.string.tickets_quantity, ticket.quantity
            )
            binding.textTicketListItemDate.text = ticket.date
            binding.textTicketListItemPlace.text = ticket.place
            binding.textTicketListItemTitle.text = ticket.title

            // The position is read on tap, and isFuture is the adapter's value at that moment.
            binding.root.setOnClickListener {
                listener.onTicketSelected(
                    bindingAdapterPosition,
                    isFuture
                )
            }
        }

        private fun setCoverDimensions() {
            val widthDevice = context.resources.displayMetrics.widthPixels
            // On a 1080-pixel-wide screen the cover is 1080 / 2.4 = 450 pixels wide, and the
            // height is 450 / 1.9 ≈ 236.8, rounded to 237.
            val coverWidth = (widthDevice / 2.4).roundToInt()
            binding.imageTicketListItem.layoutParams.width = coverWidth
            binding.imageTicketListItem.layoutParams.height = (coverWidth / 1.9).roundToInt()
            binding.imageTicketListItem.background = AppCompatResources.getDrawable(
                context,
                R.drawable.rounded_corners_rectangle
            )
        }
    }


    interface OnItemClickListener {
        fun onTicketSelected(position: Int, isFuture: Boolean)
    }
}
