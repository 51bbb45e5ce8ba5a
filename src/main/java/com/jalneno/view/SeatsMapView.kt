/*
 * Contract for a seat-map screen. It renders an EventSeatsResult or reloads a URL, shows messages
 * and a loading state, and enables or disables continue. It can ask for a password for a seat and
 * ticket id, start sign-in, or open order review with the seats hold token.
 */
package com.jalneno.view

import com.data.model.tickets.server.EventSeatsResult

interface SeatsMapView {
    fun renderHtmlMap(result: EventSeatsResult)
    fun refreshMap(url: String)
    fun showLoading()
    fun hideLoading()
    fun showStringMessage(message: String)
    fun showOrderReviewScreen(seatsHoldToken: String)
    fun initPasswordDialog(seat: String, ticketId: Int)
    fun startSignIn()
    fun continueButtonEnabled(enabled: Boolean)
}
