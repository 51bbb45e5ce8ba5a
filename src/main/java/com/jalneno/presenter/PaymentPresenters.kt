/*
 * Presenters for the remaining payment methods (billet, Pix, AME, free and wallet), the order
 * verification check and the saved-card list. Each view is attached with takeView first. Each
 * doPayment shows loading and sends one PaymentParams with the matching PaymentType. The answer
 * comes back through the matching on…Payment method, which hides loading and opens the result
 * screen. Billet and Pix also serve store orders: addStoreOrder creates the order from the
 * LiveData value, and the returned order id is paid with doStorePayment or doStorePixPayment.
 */
package com.jalneno.presenter

import androidx.lifecycle.LiveData
import com.data.interactor.PaymentInteractor
import com.data.interactor.StorePaymentInteractor
import com.data.model.store.server.StorePaymentBilletResponse
import com.data.model.store.server.StorePaymentPixResponse
import com.data.model.tickets.EventCheckout
import com.data.model.tickets.Installment
import com.data.model.tickets.OrderVerifyResult
import com.data.model.tickets.PaymentOrderResult
import com.data.model.tickets.server.PaymentParams
import com.data.model.tickets.server.QuestionAnswerParams
import com.jalneno.extensions.formatBRL
import com.jalneno.view.MyCardsView
import com.jalneno.view.PaymentAmeView
import com.jalneno.view.PaymentBilletView
import com.jalneno.view.PaymentFreeView
import com.jalneno.view.PaymentOrderVerifyView
import com.jalneno.view.PaymentPixView
import com.jalneno.view.PaymentWalletView
import javax.inject.Inject

/** The payment_type values the server takes. */
object PaymentType {
    const val CREDIT = "online_credit"
    const val BILLET = "online_billet"
    const val PIX = "online_pix"
    const val AME = "online_ame"
    const val FREE = "online_free"
    const val TAP_CREDIT = "online_tap_credit"
    const val TAP_DEBIT = "online_tap_debit"
    const val WALLET = "online_wallet_credit"
    const val WALLET_PIX = "online_wallet_pix"
}

class PaymentBilletPresenter @Inject constructor(
    private val interactor: PaymentInteractor,
    private val storeInteractor: StorePaymentInteractor
) {
    private lateinit var view: PaymentBilletView
    private var selectedInstallment: Installment? = null

    fun takeView(view: PaymentBilletView) {
        this.view = view
    }

    fun initInstallmentField(eventCheckout: EventCheckout) {
        // Preselects the first billet instalment. An empty list leaves selectedInstallment null,
        // and doPayment then sends a null installment.
        eventCheckout.installmentBilletList.firstOrNull()?.let { setSelectedInstallment(it); view.setInstallmentInfo(it) }
    }

    fun setSelectedInstallment(installment: Installment) {
        selectedInstallment = installment
    }

    fun addStoreOrder(storeCheckout: LiveData<*>) {
        view.showLoading()
        storeInteractor.addOrder(storeCheckout.value)
    }

    fun doStorePayment(orderId: String) = storeInteractor.payBillet(orderId)

    fun doPayment(eventId: Int, addressId: Int, coupon: String?, seatsToken: String?, answers: List<QuestionAnswerParams>?) {
        view.showLoading()
        interactor.doPayment(PaymentParams(PaymentType.BILLET, eventId, addressId, coupon,
            billetParams = PaymentParams.BilletParams(selectedInstallment?.installment), questionsAnswers = answers, seatsHoldToken = seatsToken))
    }

    fun onBilletPayment(orderResult: PaymentOrderResult) {
        view.hideLoading()
        view.showBilletPaymentSuccessView(orderResult)
    }

    fun onStoreBilletPayment(billet: StorePaymentBilletResponse.Billet) {
        view.hideLoading()
        view.showStoreBilletPaymentSuccessView(billet)
    }
}

class PaymentPixPresenter @Inject constructor(
    private val interactor: PaymentInteractor,
    private val storeInteractor: StorePaymentInteractor
) {
    private lateinit var view: PaymentPixView
    private var selectedInstallment: Installment? = null

    fun takeView(view: PaymentPixView) {
        this.view = view
    }

    fun initInstallmentField(eventCheckout: EventCheckout) {
        // Same preselection for Pix. An empty Pix list likewise sends a null installment.
        eventCheckout.installmentPixList.firstOrNull()?.let { setSelectedInstallment(it); view.setInstallmentInfo(it) }
    }

    fun setSelectedInstallment(installment: Installment) {
        selectedInstallment = installment
    }

    fun getSelectedInstallment(): Installment? = selectedInstallment

    fun addStoreOrder(storeCheckout: LiveData<*>) {
        view.showLoading()
        storeInteractor.addOrder(storeCheckout.value)
    }

    fun doStorePixPayment(orderId: String) = storeInteractor.payPix(orderId)

    fun doPayment(eventId: Int, addressId: Int, coupon: String?, seatsToken: String?, answers: List<QuestionAnswerParams>?) {
        view.showLoading()
        interactor.doPayment(PaymentParams(PaymentType.PIX, eventId, addressId, coupon,
            pixParams = PaymentParams.PixParams(selectedInstallment?.installment), questionsAnswers = answers, seatsHoldToken = seatsToken))
    }

    /** The first transaction carries the Pix code to copy and the amount that it pays (the first instalment's). */
    fun onPixPayment(orderResult: PaymentOrderResult) {
        view.hideLoading()
        // Nothing is shown when there are no transactions or the first one has no
        // authenticationUrl; the loading indicator is still hidden.
        orderResult.transactions?.firstOrNull()?.takeIf { it.authenticationUrl != null }?.let { view.showPaymentPixSuccessView(it) }
    }

    fun onStorePixPayment(pixData: StorePaymentPixResponse.PixData) {
        view.hideLoading()
        view.showPaymentPixSuccessView(pixData)
    }
}

class PaymentAmePresenter @Inject constructor(private val interactor: PaymentInteractor) {
    private lateinit var view: PaymentAmeView

    fun takeView(view: PaymentAmeView) {
        this.view = view
    }

    fun setOrderValue(amount: Double) = view.setValueText(amount.formatBRL())

    fun doPayment(eventId: Int, addressId: Int, couponCode: String?, seatsToken: String?, orderQuestions: List<QuestionAnswerParams>?) {
        view.showLoading()
        interactor.doPayment(PaymentParams(PaymentType.AME, eventId, addressId, couponCode, questionsAnswers = orderQuestions, seatsHoldToken = seatsToken))
    }

    fun onAmePayment(orderResult: PaymentOrderResult) {
        view.hideLoading()
        view.showPaymentAmeSuccessView(orderResult)
    }
}

class PaymentFreePresenter @Inject constructor(private val interactor: PaymentInteractor) {
    private lateinit var view: PaymentFreeView

    fun takeView(view: PaymentFreeView) {
        this.view = view
    }

    fun doPayment(seatsToken: String?, answers: List<QuestionAnswerParams>?, addressId: Int, eventId: Int) {
        view.showLoading()
        // Free orders take no coupon argument.
        interactor.doPayment(PaymentParams(PaymentType.FREE, eventId, addressId, questionsAnswers = answers, seatsHoldToken = seatsToken))
    }

    fun onFreePayment(orderResult: PaymentOrderResult) {
        view.hideLoading()
        view.showPaymentSuccessView(orderResult)
    }
}

/** Pays from the wallet balance, or with the balance and the rest by Pix. */
class PaymentWalletPresenter @Inject constructor(private val interactor: PaymentInteractor) {
    private lateinit var view: PaymentWalletView

    fun takeView(view: PaymentWalletView) {
        this.view = view
    }

    fun fetchWalletBalance() = interactor.fetchWalletBalance()

    fun doPayment(withPix: Boolean, eventId: Int, addressId: Int, coupon: String?, seatsToken: String?, answers: List<QuestionAnswerParams>?) {
        view.showLoading()
        // For the wallet-plus-Pix type, the Pix part is always one instalment.
        interactor.doPayment(PaymentParams(if (withPix) PaymentType.WALLET_PIX else PaymentType.WALLET, eventId, addressId, coupon,
            pixParams = if (withPix) PaymentParams.PixParams(1) else null, questionsAnswers = answers, seatsHoldToken = seatsToken))
    }

    fun onPayment(orderResult: PaymentOrderResult) {
        view.hideLoading()
        // Takes any transaction with an authenticationUrl, not only the first. If one is found,
        // the Pix screen shows its url and amount; otherwise the plain success screen shows.
        val pix = orderResult.transactions?.firstOrNull { it.authenticationUrl != null }
        if (pix != null) view.showPaymentPixSuccessView(pix.authenticationUrl!!, pix.amount!!) else view.showPaymentSuccessView(orderResult)
    }
}

class PaymentOrderVerifyPresenter @Inject constructor(private val interactor: PaymentInteractor) {
    private lateinit var view: PaymentOrderVerifyView

    fun takeView(view: PaymentOrderVerifyView) {
        this.view = view
    }

    /** Polls the server until the analysis ends; the answer comes back as an OrderVerifyResult. */
    fun doOrderVerify(orderId: Int) = interactor.verifyOrder(orderId)

    fun onOrderVerifyResponse(result: OrderVerifyResult) {
        // Only PAID counts as success; WAITING, UNDER_ANALYSIS, REFUSED and any other status show
        // the rejection.
        if (result.statusId == OrderStatus.PAID) view.showPaymentSuccessView() else view.showPaymentRejectedView()
    }
}

class MyCardsPresenter @Inject constructor(private val interactor: PaymentInteractor) {
    private lateinit var view: MyCardsView
    /**
     * Holds -1 until a delete is requested. It is a single slot, so a second delete before the
     * first answer overwrites the position.
     */
    private var deletedPosition = -1

    fun takeView(view: MyCardsView) {
        this.view = view
    }

    fun fetchCards() = interactor.fetchUserCards()

    fun deleteUserCard(cardId: Int, position: Int) {
        deletedPosition = position
        interactor.deleteUserCard(cardId)
    }

    /**
     * Removes the row that deleteUserCard remembered.
     */
    fun onCardDeleted() = view.deleteCardOnAdapter(deletedPosition)
}
