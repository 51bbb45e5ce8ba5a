/*
 * Order review screen contract: the checkout data, grouped tickets, the coupon discount with the
 * total after it, and the steps that may follow, such as the address, order questions and phone
 * verification.
 */
package com.jalneno.view

import com.data.model.tickets.EventCheckout
import com.data.model.tickets.GroupedCheckoutTickets
import com.data.model.tickets.OrderQuestions

interface OrderReviewView {
    fun showLoading()
    fun hideLoading()
    fun fetchEventCheckout()
    fun setData(eventCheckout: EventCheckout)
    fun setDiscount(discountValue: Double, updatedTotalValue: Double)
    fun addItems(groupedTicketList: List<GroupedCheckoutTickets>)
    fun showUserAddressView(eventId: String)
    fun showQuestionsView(orderQuestions: OrderQuestions)
    fun showPhoneVerificationDialog()
    fun setVisibility()
    fun setEventCheckout(eventCheckout: EventCheckout)
    fun saveCouponCode(couponCode: String?)
    fun initMinimumTaxBalloon()
}
