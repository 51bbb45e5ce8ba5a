/*
 * Contract for the ticket transfer flow: a loading state, a confirmation built from a
 * TransferCheckUserResult, then a MyTicketResult on success.
 */
package com.jalneno.view

import com.data.model.tickets.server.MyTicketResult
import com.data.model.tickets.server.TransferCheckUserResult

interface TicketTransferView {
    fun showLoading()
    fun hideLoading()
    fun showTransferConfirmation(result: TransferCheckUserResult)
    fun onTransferSuccess(result: MyTicketResult)
}
