/*
 * Builds the navigation action from the ticket-selection screen to the checkout graph, carrying
 * the chosen event id as the "eventId" string argument in a fresh Bundle on each read; callers get
 * it only through the companion factory.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import com.jalneno.R

class TicketSelectionFragmentDirections private constructor() {
    private data class ActionTicketSelectionScreenToCheckoutGraph(
        val eventId: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_ticketSelectionScreen_to_checkoutGraph

        override val arguments: Bundle get() {
            val result = Bundle()
            result.putString("eventId", this.eventId)
            return result
        }
    }

    companion object {
        fun actionTicketSelectionScreenToCheckoutGraph(eventId: String): NavDirections =
                ActionTicketSelectionScreenToCheckoutGraph(eventId)
    }
}
