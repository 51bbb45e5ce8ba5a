/*
 * Drives the order review screen. fetchEventCheckout stores the event id and asks the interactor
 * for the reservation summary. onCheckoutFetched receives that summary, and the answer to a
 * coupon, caches it and fills the view. Checkout goes through the server's user check, and
 * onUserVerified reads the cached summary to pick phone verification, the questions step or the
 * address step. takeView must come before any other call. fetchEventCheckout must come before
 * onCouponEntered or onUserVerified, since both read the lateinit eventId.
 */
package com.jalneno.presenter

import android.app.Activity
import com.data.interactor.CheckoutInteractor
import com.data.model.tickets.EventCheckout
import com.data.model.tickets.GroupedCheckoutTickets
import com.data.model.tickets.OrderQuestions
import com.data.model.tickets.TicketQuestions
import com.data.model.tickets.server.UserVerifyResponse
import com.jalneno.view.OrderReviewView
import javax.inject.Inject

/** The reservation's summary, its coupon, and the way on: phone check, then questions or address. */
class OrderReviewPresenter @Inject constructor(private val interactor: CheckoutInteractor) {

    private lateinit var view: OrderReviewView
    private lateinit var eventId: String
    private var eventCheckout: EventCheckout? = null

    fun takeView(view: OrderReviewView) {
        this.view = view
    }

    fun fetchEventCheckout(eventId: String) {
        this.eventId = eventId
        view.showLoading()
        interactor.fetchEventCheckout(eventId)
    }

    /** Also the answer to a coupon: the same summary with its discount. */
    fun onCheckoutFetched(eventCheckout: EventCheckout) {
        this.eventCheckout = eventCheckout
        view.apply {
            hideLoading()
            setData(eventCheckout)
            // Tickets that share an id collapse into one row. For example, three tickets with id 7
            // and seats A1, A2 and none give quantity 3 and seats "A1, A2". With no seats at all,
            // the joined string is empty and becomes null.
            addItems(eventCheckout.tickets.groupBy { it.id }.values.map { tickets ->
                val ticket = tickets.first()
                GroupedCheckoutTickets(ticket.name, ticket.allotment_name, tickets.size, ticket.unit_price,
                    tickets.mapNotNull { it.seat }.joinToString().ifEmpty { null })
            })
            setVisibility()
            setEventCheckout(eventCheckout)
            if (eventCheckout.minimumTax) initMinimumTaxBalloon()
            // A discount above zero means a coupon took effect, so the view also keeps the coupon
            // code.
            if (eventCheckout.discount > 0) {
                setDiscount(eventCheckout.discount, eventCheckout.amount)
                saveCouponCode(eventCheckout.coupon)
            }
        }
    }

    fun onCouponEntered(code: String) {
        // Blank input sends nothing; otherwise surrounding spaces are trimmed before the code goes
        // to the server with the stored eventId.
        if (code.isBlank()) return
        view.showLoading()
        interactor.applyCoupon(eventId, code.trim())
    }

    fun onCheckoutClicked() {
        view.showLoading()
        interactor.verifyUser()
    }

    fun onUserVerified(userVerifyResponse: UserVerifyResponse) {
        view.hideLoading()
        if (!userVerifyResponse.phoneVerified) return view.showPhoneVerificationDialog()
        // With no summary cached yet, the call ends here, and the loading indicator is already
        // hidden.
        val checkout = eventCheckout ?: return
        // With no questions the user goes straight to the address step. Otherwise every ticket,
        // not every grouped row, gets its own TicketQuestions holding the full question list.
        if (checkout.questions.isEmpty()) return view.showUserAddressView(eventId)
        view.showQuestionsView(OrderQuestions(checkout.tickets.map { TicketQuestions(it.name, checkout.questions) }))
    }

    /** Back from the phone check: unless it was cancelled, the server is asked again. */
    fun onPhoneVerification(resultCode: Int) {
        if (resultCode != Activity.RESULT_CANCELED) onCheckoutClicked()
    }
}
