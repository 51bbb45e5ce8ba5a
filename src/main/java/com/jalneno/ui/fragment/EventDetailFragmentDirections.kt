/*
 * Builds the navigation requests that leave the event detail screen. Each companion factory wraps
 * its string arguments in a private NavDirections value, whose actionId picks the graph action and
 * whose arguments getter packs the fields into a Bundle under fixed keys.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import com.jalneno.R

/**
 * The private constructor blocks instances, so callers reach only the companion factories.
 */
class EventDetailFragmentDirections private constructor() {
  companion object {
    fun actionEventDetailScreenToTicketSelectionScreen(eventId: String, eventName: String):
        NavDirections = ActionEventDetailScreenToTicketSelectionScreen(eventId, eventName)

    fun actionEventDetailScreenToSeatsMapScreen(eventId: String, eventName: String):
        NavDirections = ActionEventDetailScreenToSeatsMapScreen(eventId, eventName)

    fun actionEventDetailScreenToAgencyDetailScreen(agencyId: String): NavDirections =
        ActionEventDetailScreenToAgencyDetailScreen(agencyId)
  }

  /**
   * As a data class, two directions built from equal strings compare equal.
   */
  private data class ActionEventDetailScreenToTicketSelectionScreen(
    val eventId: String,
    val eventName: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_eventDetailScreen_to_ticketSelectionScreen

    override val arguments: Bundle
      get() {
        // Each read of arguments creates a new Bundle, so editing one returned Bundle leaves later
        // reads unchanged.
        val result = Bundle()
        result.putString("eventId", this.eventId)
        result.putString("eventName", this.eventName)
        return result
      }
  }

  private data class ActionEventDetailScreenToSeatsMapScreen(
    val eventId: String,
    val eventName: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_eventDetailScreen_to_seatsMapScreen

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The keys are literal strings; a receiver reading under other names finds no value.
        result.putString("eventId", this.eventId)
        result.putString("eventName", this.eventName)
        return result
      }
  }

  private data class ActionEventDetailScreenToAgencyDetailScreen(
    val agencyId: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_eventDetailScreen_to_agencyDetailScreen

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Only the agency id is passed; no event fields travel with this action.
        result.putString("agencyId", this.agencyId)
        return result
      }
  }
}
