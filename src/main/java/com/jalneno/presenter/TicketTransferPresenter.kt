/*
 * Runs a ticket transfer in two steps. onTransferCheck looks up the receiver by e-mail, and
 * onCheckResponse asks the view to confirm. onConfirmTransfer then sends the transfer, and
 * onTransferResponse reports success to the view. The ticket id is held for the screen through
 * setTicketId and getTicketId. onTransferSuccess publishes the result on resultLiveData for
 * observers.
 */
package com.jalneno.presenter

import androidx.lifecycle.MutableLiveData
import com.data.interactor.OrdersInteractor
import com.data.model.tickets.server.MyTicketResult
import com.data.model.tickets.server.TransferCheckUserResult
import com.jalneno.view.TicketTransferView
import javax.inject.Inject

/** Transfers a ticket to another user by e-mail; the result is handed on through a LiveData. */
class TicketTransferPresenter @Inject constructor(private val interactor: OrdersInteractor) {

    private lateinit var view: TicketTransferView
    private var ticketId: Int? = null
    /**
     * Only onTransferSuccess sets this value, and assigning LiveData.value has to happen on the
     * main thread.
     */
    private val resultLiveData = MutableLiveData<MyTicketResult>()

    fun getResultLiveData(): MutableLiveData<MyTicketResult> = resultLiveData

    fun takeView(view: TicketTransferView) {
        this.view = view
    }

    fun setTicketId(ticketId: Int) {
        this.ticketId = ticketId
    }

    fun getTicketId(): Int? = ticketId

    fun onTransferCheck(email: String) {
        view.showLoading()
        interactor.checkTransferUser(email)
    }

    fun onCheckResponse(result: TransferCheckUserResult) {
        view.hideLoading()
        view.showTransferConfirmation(result)
    }

    fun onConfirmTransfer(receiverUserId: Int, ticketId: Int) {
        view.showLoading()
        interactor.transferTicket(ticketId, receiverUserId)
    }

    fun onTransferResponse(result: MyTicketResult) {
        view.hideLoading()
        view.onTransferSuccess(result)
    }

    fun onTransferSuccess(result: MyTicketResult) {
        resultLiveData.value = result
    }
}
