/*
 * Loads the user's addresses for the deposit form, submits the deposit, and then routes the view
 * by the result to the boleto screen or the Pix screen.
 */
package com.jalneno.presenter

import com.data.interactor.CheckoutInteractor
import com.data.interactor.ProfileInteractor
import com.data.model.tickets.PaymentOrderResult
import com.data.model.tickets.server.WalletDepositParams
import com.jalneno.R
import com.jalneno.view.WalletDepositView
import javax.inject.Inject

/** A wallet deposit: the payer's address, then a boleto or a Pix for the amount. */
class WalletDepositPresenter @Inject constructor(
    private val interactor: ProfileInteractor,
    private val checkoutInteractor: CheckoutInteractor
) {

    private lateinit var view: WalletDepositView

    fun takeView(view: WalletDepositView) {
        this.view = view
    }

    fun fetchUserAddresses() {
        view.showLoading()
        checkoutInteractor.fetchUserAddresses()
    }

    fun doWalletDeposit(params: WalletDepositParams) {
        // A zero or negative amount shows an error and sends nothing. For example, an amount of 0
        // stops here, while an amount of 50 goes on to the request.
        if (params.amount <= 0) return view.showError(R.string.deposit_empty_amount)
        view.showLoading()
        interactor.doWalletDeposit(params)
    }

    fun onWalletDeposit(result: PaymentOrderResult) {
        view.hideLoading()
        // Any payment type other than BILLET goes to the Pix screen.
        if (result.paymentType == PaymentType.BILLET) view.goToWalletDepositBillet(result) else view.goToWalletDepositPix(result)
    }
}
