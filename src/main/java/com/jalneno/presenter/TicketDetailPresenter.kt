package com.jalneno.presenter

import com.data.interactor.OrdersInteractor
import com.jalneno.view.TicketDetailView
import javax.inject.Inject

/** A ticket order's tickets: transfer back and the analysis page; results come on the EventBus. */
class TicketDetailPresenter @Inject constructor(private val interactor: OrdersInteractor) {

    private lateinit var view: TicketDetailView

    /** The page of the ticket being transferred back. */
    private var transferBackPosition = 0

    fun takeView(view: TicketDetailView) {
        this.view = view
    }

    fun onTransferBack(ticketId: Int, position: Int) {
        transferBackPosition = position
        view.showLoading()
        interactor.transferBack(ticketId)
    }

    fun onTransferBackResponse() {
        view.hideLoading()
        view.setViewAsTransferredBack(transferBackPosition)
    }

    fun getAutoReview(orderId: Int) {
        view.showLoading()
        interactor.getAutoReview(orderId)
    }

    fun onAutoReviewResponse(url: String?) {
        view.hideLoading()
        url?.let { view.startAnalysisWebView(it) }
    }
}
