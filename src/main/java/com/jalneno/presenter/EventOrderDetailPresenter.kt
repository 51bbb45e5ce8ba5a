/*
 * Remembers the order id from fetchOrder, so that a later instalment request can name the order.
 * The view shows loading before that request is sent.
 */
package com.jalneno.presenter

import com.data.interactor.OrdersInteractor
import com.data.model.tickets.EventOrderDetail
import com.jalneno.view.EventOrderDetailView
import javax.inject.Inject

/** A ticket order waiting for payment and its instalments; results come on the EventBus. */
class EventOrderDetailPresenter @Inject constructor(private val interactor: OrdersInteractor) {

    private lateinit var view: EventOrderDetailView
    /**
     * Stays empty until fetchOrder runs, so generateOrderInstallment must come after it.
     */
    private var orderId: String = ""

    fun takeView(view: EventOrderDetailView) {
        this.view = view
    }

    fun fetchOrder(orderId: String) {
        this.orderId = orderId
        interactor.fetchOrder(orderId)
    }

    fun generateOrderInstallment(installment: EventOrderDetail.OrderInstallment) {
        view.showLoading()
        interactor.generateOrderInstallment(orderId, installment.id)
    }
}
