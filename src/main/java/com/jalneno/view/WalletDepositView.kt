/*
 * Contract for a wallet deposit screen. It moves on to a billet or a Pix screen with the
 * PaymentOrderResult, or shows an Int error, and it has a loading state.
 */
package com.jalneno.view

import com.data.model.tickets.PaymentOrderResult

interface WalletDepositView {
    fun goToWalletDepositBillet(orderResult: PaymentOrderResult)
    fun goToWalletDepositPix(orderResult: PaymentOrderResult)
    fun showError(error: Int)
    fun showLoading()
    fun hideLoading()
}
