/*
 * Lists events with a name, a date line, a place line and a cover image, and reports the tapped
 * event to the listener. clearItems and addItems change the list the caller passed in, so the
 * caller and the adapter share one list object.
 */
package com.jalneno.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.data.model.tickets.Event
import com.jalneno.R
import com.jalneno.databinding.ViewEventListItemBinding

class EventListAdapter(
    private val events: MutableList<Event>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<EventListAdapter.EventViewHolder>() {

    interface OnItemClickListener {
        fun onEventSelected(event: Event)
    }

    class EventViewHolder(val binding: ViewEventListItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        EventViewHolder(ViewEventListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        val event = events[position]
        holder.binding.apply {
            textEventListItemName.text = event.name
            // Empty parts are left out. A date with an empty hour shows the date alone, and when
            // both are present they are joined as date - hour.
            textEventListItemDate.text = listOf(event.date, event.hour).filter { it.isNotEmpty() }.joinToString(" - ")
            // Here null parts are dropped instead, so a missing city shows the place alone.
            textEventListItemPlace.text = listOfNotNull(event.place, event.city).joinToString(" - ")
            Glide.with(imageEventListItemThumbnail).load(event.cover)
                .placeholder(R.drawable.event_banner_placeholder).into(imageEventListItemThumbnail)
            root.setOnClickListener { listener.onEventSelected(event) }
        }
    }

    override fun getItemCount() = events.size

    fun clearItems() {
        val count = events.size
        events.clear()
        // The count is taken before clearing so the removal covers all former rows.
        notifyItemRangeRemoved(0, count)
    }

    fun addItems(items: List<Event>) {
        val start = events.size
        events.addAll(items)
        notifyItemRangeInserted(start, items.size)
    }
}
