/*
 * Connects the seat map to the reservation. fetchSeats loads the map data and onSeatsFetched
 * renders it. Each seat picked on the map becomes one purchase item carrying the current hold
 * token, and the continue button is enabled while the list holds items. onPurchaseClicked sends
 * the list for reservation once a user is signed in. onItemsReserved then opens the order review
 * with the hold token.
 */
package com.jalneno.presenter

import com.data.interactor.SeatsMapInteractor
import com.data.model.tickets.server.EventPurchaseItemParams
import com.data.model.tickets.server.EventSeatsResponse
import com.data.model.tickets.server.EventSeatsResult
import com.jalneno.CustomApplication
import com.jalneno.view.SeatsMapView
import javax.inject.Inject

/** Keeps the seats chosen on the map, one reservation line per seat, under the map's hold token. */
class SeatsMapPresenter @Inject constructor(private val interactor: SeatsMapInteractor) {

    private lateinit var view: SeatsMapView
    private var seatsResult: EventSeatsResult? = null
    val eventPurchaseItemParamsList = arrayListOf<EventPurchaseItemParams>()

    fun takeView(view: SeatsMapView) {
        this.view = view
    }

    fun fetchSeats(eventId: String) {
        view.showLoading()
        interactor.fetchSeats(eventId)
    }

    /** The first map is rendered; a later one (a new hold token) replaces it and the choice restarts. */
    fun onSeatsFetched(response: EventSeatsResponse) {
        val refresh = seatsResult != null
        seatsResult = response.result
        // Items picked under an older token are dropped, and continue stays disabled until a new
        // seat is chosen.
        eventPurchaseItemParamsList.clear()
        view.continueButtonEnabled(false)
        if (refresh) view.refreshMap(response.result.url) else view.renderHtmlMap(response.result)
    }

    fun addCheckoutItem(seat: String, ticketId: Int, needPassword: Boolean) {
        // A seat that needs a password opens the dialog and adds no item here;
        // addTicketSeatToRequest adds it once a code is at hand.
        if (needPassword) view.initPasswordDialog(seat, ticketId) else addTicketSeatToRequest(ticketId, null, seat)
    }

    fun addTicketSeatToRequest(ticketId: Int, code: String?, seat: String) {
        // The quantity is always 1, and an empty code is sent as null.
        eventPurchaseItemParamsList.add(
            EventPurchaseItemParams(1, ticketId, code?.takeIf { it.isNotEmpty() }, seat, seatsResult?.seatsHoldToken)
        )
        view.continueButtonEnabled(true)
    }

    fun removeCheckoutItem(seat: String) {
        // Removes every item for that seat; continue stays enabled only while other items remain.
        eventPurchaseItemParamsList.removeAll { it.seat == seat }
        view.continueButtonEnabled(eventPurchaseItemParamsList.isNotEmpty())
    }

    fun onChartRendered() {
        view.hideLoading()
    }

    fun onPurchaseClicked(eventId: String) {
        // Without a signed-in user, sign-in starts and nothing is reserved.
        CustomApplication.application.user ?: return view.startSignIn()
        view.showLoading()
        interactor.doTicketsReserveWithSeats(eventId, eventPurchaseItemParamsList)
    }

    fun onItemsReserved() {
        view.hideLoading()
        view.showOrderReviewScreen(seatsResult!!.seatsHoldToken)
    }

    fun onReserveError(message: String) {
        view.hideLoading()
        view.showStringMessage(message)
    }
}
