/*
 * Contracts between each payment method screen and its presenter; all of them except order
 * verification and saved cards build on PaymentLoadingView. The card screens share the
 * PaymentCardResultView outcomes and each adds its own success call, and PaymentWalletFragment
 * implements PaymentWalletView.
 */
package com.jalneno.view

import com.data.model.store.server.StoreGetOrderResponse
import com.data.model.store.server.StorePaymentBilletResponse
import com.data.model.store.server.StorePaymentCreditResponse
import com.data.model.tickets.Installment
import com.data.model.tickets.PaymentOrderResult
import com.data.model.tickets.server.UserCardResult

/** What every payment screen offers its presenter (BaseFragment has both). */
interface PaymentLoadingView {
    fun showLoading()
    fun hideLoading()
}

/**
 * Takes one visibility value per method; the two wallet options also take their amounts already
 * formatted as text.
 */
interface PaymentMethodsView : PaymentLoadingView {
    fun setCreditMethodVisibility(visibility: Int)
    fun setTapMethodVisibility(visibility: Int)
    fun setBilletMethodVisibility(visibility: Int)
    fun setFreeMethodVisibility(visibility: Int)
    fun setAmeMethodVisibility(visibility: Int)
    fun setWalletMethodVisibility(visibility: Int, afterPayBalance: String, balance: String)
    fun setWalletAndPixMethodVisibility(visibility: Int, pixValue: String, balance: String)
    fun setPixMethodVisibility(visibility: Int)
    fun setVisible()
}

/** The outcomes of a card payment. */
interface PaymentCardResultView : PaymentLoadingView {
    fun showError(errorId: Int)
    /**
     * The review link may be null.
     */
    fun showPaymentUnderAnalysisView(autoReviewUrl: String?)
    fun goToPaymentOrderVerify(orderResult: PaymentOrderResult)
}

interface PaymentNewCardView : PaymentCardResultView {
    fun showPaymentSuccessView(orderResult: PaymentOrderResult)
    /**
     * The store flow gets the payment result together with the store order it paid.
     */
    fun goToStorePaymentSuccess(storeOrderResult: StorePaymentCreditResponse.Result, storeOrder: StoreGetOrderResponse.StoreOrder)
}

interface PaymentRegisteredCardView : PaymentCardResultView {
    fun showPaymentSuccessView(orderResult: PaymentOrderResult)
    fun setVisibility(visibility: Int)
    fun setCardInfo(card: UserCardResult)
    fun setInstallmentInfo(installment: Installment)
    fun clearCvv()
}

interface PaymentTapView : PaymentCardResultView {
    /**
     * A tap success carries the card data along with the order.
     */
    fun showPaymentSuccessView(orderResult: PaymentOrderResult, cardData: UserCardResult)
    fun setInstallmentInfo(installment: Installment)
}

interface PaymentBilletView : PaymentLoadingView {
    fun showBilletPaymentSuccessView(orderResult: PaymentOrderResult)
    /**
     * The store billet success takes the billet itself instead of an order result.
     */
    fun showStoreBilletPaymentSuccessView(billet: StorePaymentBilletResponse.Billet)
    fun setInstallmentInfo(installment: Installment)
}

interface PaymentPixView : PaymentLoadingView {
    /** A StorePaymentPixResponse.PixData in the store flow, the Pix PaymentTransaction (code and amount) for an event. */
    fun showPaymentPixSuccessView(pixData: Any)
    fun setInstallmentInfo(installment: Installment)
}

interface PaymentAmeView : PaymentLoadingView {
    fun showPaymentAmeSuccessView(orderResult: PaymentOrderResult)
    fun setValueText(value: String)
}

interface PaymentFreeView : PaymentLoadingView {
    fun showPaymentSuccessView(orderResult: PaymentOrderResult)
}

interface PaymentWalletView : PaymentLoadingView {
    fun showPaymentSuccessView(orderResult: PaymentOrderResult)
    /**
     * The amount is raw; PaymentWalletFragment formats it before navigating.
     */
    fun showPaymentPixSuccessView(pixCode: String, amount: Double)
}

/**
 * Not a PaymentLoadingView: it only reports approval or rejection.
 */
interface PaymentOrderVerifyView {
    fun showPaymentSuccessView()
    fun showPaymentRejectedView()
}

interface MyCardsView {
    /**
     * Takes the position of the deleted card in the list.
     */
    fun deleteCardOnAdapter(deletedCardPosition: Int)
}
