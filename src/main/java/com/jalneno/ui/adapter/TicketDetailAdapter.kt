/*
 * Shows ticket detail pages in a RecyclerView, with ListAdapter diffing updates by ticketId. Each
 * bind first calls restoreViewState to reset every conditional view. It then fills the text fields
 * and picks one of five display branches from order_status_id, transfer_created_at and is_owner.
 * Every branch only shows or enables views, so it depends on that reset having run first. Clicks
 * go to ButtonClickListener with the ticket's ids, and positions are read from
 * bindingAdapterPosition when the click happens.
 */
package com.jalneno.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.data.model.tickets.MyTicketDetail
import com.data.util.CommonsUtils
import com.jalneno.R
import com.jalneno.databinding.ViewTicketDetailItemBinding
import com.jalneno.extensions.formatRegularDateTime
import com.jalneno.extensions.gone
import com.jalneno.extensions.generateQrCode
import com.jalneno.extensions.invisible
import com.jalneno.extensions.visible
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.BalloonSizeSpec
import com.skydoves.balloon.createBalloon

class TicketDetailAdapter(
    private val listener: ButtonClickListener
) : ListAdapter<MyTicketDetail, TicketDetailAdapter.TicketDetailViewHolder>(DiffCallback) {

    companion object {
        /**
         * Rows count as the same ticket when ticketId matches. Content counts as unchanged when
         * MyTicketDetail's equals returns true, and then the row is not rebound on its own.
         */
        private val DiffCallback = object : DiffUtil.ItemCallback<MyTicketDetail>() {
            override fun areItemsTheSame(
                oldItem: MyTicketDetail,
                newItem: MyTicketDetail
            ): Boolean {
                return oldItem.ticketId == newItem.ticketId
            }

            override fun areContentsTheSame(
                oldItem: MyTicketDetail,
                newItem: MyTicketDetail
            ): Boolean {
                return oldItem == newItem // Compare ticket content
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketDetailViewHolder {
        // attachToParent is false because RecyclerView adds the item view to the parent itself.
        val binding = ViewTicketDetailItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TicketDetailViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TicketDetailViewHolder, position: Int) {
        val ticket = getItem(position)
        holder.bind(ticket)
    }

    /** Every page shows its position and the total, which a new list can move for unchanged items. */
    override fun onCurrentListChanged(previousList: List<MyTicketDetail>, currentList: List<MyTicketDetail>) {
        // Rebinds every current row so each page-count label shows the new total; with an empty
        // list the range is zero and nothing is rebound.
        notifyItemRangeChanged(0, currentList.size)
    }

    inner class TicketDetailViewHolder(private val binding: ViewTicketDetailItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Cached once per holder and used for the Glide placeholder, QR generation and the
         * balloon.
         */
        private val context = itemView.context

        /**
         * Holders are recycled between tickets. Skipping the reset would leave views shown for an
         * earlier ticket visible on this one.
         */
        fun bind(ticket: MyTicketDetail) {
            restoreViewState() // Reset views to its default state

            binding.apply {
                eventName.text = ticket.event_name
                eventDate.text = ticket.date
                eventTime.text = ticket.hour
                ticketType.text = ticket.type
                ticketPrice.text = root.resources.getString(
                    R.string.ticket_price, ticket.allotment, ticket.value
                )
                ticketNumber.text = root.resources.getString(R.string.ticket_number, ticket.ticketId)
                orderNumber.text = root.resources.getString(R.string.order_number, ticket.order_id)
                // Position is zero-based, so the first of three pages passes 1 and 3 to the format
                // string.
                pageCount.text = root.resources.getString(
                    R.string.ticket_page_count, this@TicketDetailViewHolder.bindingAdapterPosition + 1, itemCount
                )

                // The seat row stays gone, taking no space, when seat is null or empty.
                if (!ticket.seat.isNullOrEmpty()) {
                    ticketSeat.text = root.resources.getString(
                        R.string.ticket_seat_location, ticket.seat
                    )
                    ticketSeat.visible()
                }

                // Listeners are set again on every bind, replacing the previous ones, so each
                // closure captures the ticket now shown.
                buttonInfo.setOnClickListener {
                    listener.onInfoClicked()
                }

                buttonRevealQrcode.setOnClickListener {
                    listener.onRevealQrCodeClicked()
                }

                buttonTransfer.setOnClickListener {
                    // bindingAdapterPosition is read when the button is tapped, not when the row
                    // is bound.
                    listener.onTransferClicked(ticket.ticketId, bindingAdapterPosition)
                }

                buttonTransferBack.setOnClickListener {
                    listener.onTransferBackClicked(
                        ticket.sender_fullname, ticket.ticketId, bindingAdapterPosition
                    )
                }

                buttonAccelerateAnalysis.setOnClickListener {
                    listener.onAccelerateAnalysisClicked(ticket.order_id)
                }

                // Copying to a local val lets the null check smart-cast it to String for
                // configureDescriptionBalloon.
                val description = ticket.description
                if(!description.isNullOrEmpty()) {
                    configureDescriptionBalloon(description)
                }

                // Conditional display of elements
                // 1. Order is waiting for billet payment
                if (ticket.order_status_id == 9) {
                    // Only one branch runs, and they are tested in order, so status 9, 15 or 25
                    // takes priority over any transfer data.
                    status.text = root.resources.getString(R.string.waiting_payment)
                    statusDescription.text = root.resources.getString(R.string.waiting_payment_message)
                    buttonBilletOrderDetails.visible()
                    // The whole ticket is handed to the listener rather than just its ids.
                    buttonBilletOrderDetails.setOnClickListener {
                        listener.onViewOrderDetailClicked(ticket)
                    }
                } else if (ticket.order_status_id == 15) { // 2. Order is in ANALYSIS status
                    status.text = root.resources.getString(R.string.in_analysis)
                    statusDescription.text = root.resources.getString(R.string.in_analysis_message)
                    // The click listener for this button was already set above; this branch only
                    // makes it visible.
                    buttonAccelerateAnalysis.visible()
                } else if (ticket.order_status_id == 25) { // 3. Order is Transferred Back status
                    status.text = root.resources.getString(R.string.transferred_back)
                    statusDescription.text = root.resources.getString(R.string.transferred_back_message)
                }else if (ticket.transfer_created_at != null && ticket.is_owner) { // 4. Ticket is transferred
                    status.text = root.resources.getString(R.string.ticket_transferred)
                    // The server timestamp is reformatted using the CommonsUtils.SERVER_DATE_TIME
                    // pattern before insertion into the message.
                    statusDescription.text = root.resources.getString(
                        R.string.ticket_transferred_date,
                        ticket.transfer_created_at?.formatRegularDateTime(CommonsUtils.SERVER_DATE_TIME)
                    )
                    receiverPhoto.visible()
                    // Loads the receiver photo as a circle, showing the avatar placeholder while
                    // it loads.
                    Glide.with(receiverPhoto.context)
                        .load(ticket.receiver_photo)
                        .circleCrop()
                        .placeholder(
                            ContextCompat.getDrawable(
                                context, R.drawable.profile_avatar_placeholder
                            )
                        )
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(binding.receiverPhoto)
                } else { // 5. Default - Order is ok and Ticket is not transferred
                    // Show QRCode
                    ticketType.alpha = 1F
                    // Restores full opacity, overriding the 0.5 alpha set by restoreViewState; no
                    // other branch does this.
                    ticketPrice.alpha = 1F

                    // Replaces the disabled QR image from the reset with a bitmap built from
                    // ticket.qrcode.
                    val qr = ticket.qrcode.generateQrCode(200, context)
                    qrcode.setImageBitmap(qr)
                    qrcode.setOnClickListener {
                        listener.onQrCodeClicked(ticket.qrcode)
                    }

                    // Hide / invisible conditional views
                    status.invisible()
                    // invisible rather than gone keeps their layout space, so the rest of the page
                    // does not shift.
                    statusDescription.invisible()
                    // A non-owner gets the transfer-back button. An owner gets the transfer button
                    // only if is_transferable, otherwise neither.
                    if (!ticket.is_owner) {
                        buttonTransferBack.visible()
                    } else if (ticket.is_transferable) {
                        buttonTransfer.visible()
                    }
                }
            }
        }

        private fun configureDescriptionBalloon(description: String) {
            // A new balloon is built on each bind that has a description. Tapping infoButton shows
            // it aligned to the button's left.
            val balloon = createBalloon(context) {
                setArrowSize(10)
                setWidth(BalloonSizeSpec.WRAP)
                setHeight(BalloonSizeSpec.WRAP)
                setTextSize(14F)
                setArrowPosition(0.5f)
                setCornerRadius(4f)
                setAlpha(0.9f)
                setIsVisibleArrow(true)
                setTextGravity(4)
                setText(description)
                setTextColorResource(R.color.white)
                setPadding(10)
                setBackgroundColorResource(R.color.checkout_balloon_bg)
                setBalloonAnimation(BalloonAnimation.FADE)
                setLifecycleOwner(lifecycleOwner)
            }

            binding.apply {
                infoButton.visible()
                infoButton.setOnClickListener {
                    balloon.showAlignLeft(infoButton)
                }
            }
        }

        /**
         * Puts every conditional view back to its default: disabled QR image, half-opacity type
         * and price, and all action buttons hidden. Views set gone take no space, while invisible
         * ones keep it.
         */
        private fun restoreViewState() {
            binding.apply {
                // Default QRCode image
                qrcode.setImageResource(R.drawable.qrcode_disabled)

                receiverPhoto.invisible()
                ticketSeat.gone()
                ticketType.alpha = 0.5F
                ticketPrice.alpha = 0.5F
                buttonRevealedQrcode.invisible()
                buttonRevealQrcode.invisible()
                buttonTransfer.invisible()
                buttonTransferBack.invisible()
                statusDescription.visible()
                status.visible()
                buttonInfo.invisible()
                buttonBilletOrderDetails.gone()
                buttonAccelerateAnalysis.gone()
                infoButton.gone()
            }
        }

    }

    /**
     * Position arguments are bindingAdapterPosition values taken at click time.
     */
    interface ButtonClickListener {
        fun onAccelerateAnalysisClicked(orderId: Int)
        fun onViewOrderDetailClicked(myTicketDetail: MyTicketDetail)
        fun onRevealQrCodeClicked()
        fun onQrCodeClicked(qrCode: String)
        fun onTransferClicked(ticketId: Int, position: Int)
        fun onTransferBackClicked(senderUserFullName: String?, ticketId: Int, position: Int)
        fun onInfoClicked()
    }

}
