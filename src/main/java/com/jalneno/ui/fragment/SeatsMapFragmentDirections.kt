/*
 * Builds the navigation action from the seat map to the checkout graph, carrying the event id and
 * the seat hold token.
 */
package com.jalneno.ui.fragment

import android.os.Bundle

import androidx.navigation.NavDirections

import com.jalneno.R

class SeatsMapFragmentDirections private constructor() {
  private data class ActionSeatsMapScreenToCheckoutGraph(
    val eventId: String,
    val seatsToken: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_seatsMapScreen_to_checkoutGraph

    /**
     * The keys "eventId" and "seatsToken" must match the checkout destination's arguments.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("eventId", this.eventId)
        result.putString("seatsToken", this.seatsToken)
        return result
      }
  }

  companion object {
    fun actionSeatsMapScreenToCheckoutGraph(eventId: String, seatsToken: String): NavDirections =
        ActionSeatsMapScreenToCheckoutGraph(eventId, seatsToken)
  }
}
