/*
 * Card payment presenters for typed-in cards, saved cards and tap payments, plus the status
 * routing they share. Each doPayment shows loading and sends one PaymentParams through the
 * interactor. The payment answer is stored in paymentResult, through the public field or
 * setPaymentResult, before onPayment or onInstantBuyPayment passes it to onCardPayment. A payment
 * under analysis with no review address goes to goToPaymentOrderVerify, and the verified status
 * comes back through orderVerifyResponse, which routes the stored result again. With 3-D Secure, a
 * token is fetched first, doPayment carries the reference id as anti-fraud data, and
 * onCardinalValidated reports the processor transaction for the stored order id.
 */
package com.jalneno.presenter

import com.data.interactor.PaymentInteractor
import com.data.interactor.StorePaymentInteractor
import com.data.model.store.server.StoreCreditParams
import com.data.model.store.server.StoreGetOrderResponse
import com.data.model.store.server.StorePaymentCreditResponse
import com.data.model.tickets.EventCheckout
import com.data.model.tickets.Installment
import com.data.model.tickets.OrderVerifyResult
import com.data.model.tickets.PaymentOrderResult
import com.data.model.tickets.server.CardinalTokenParams
import com.data.model.tickets.server.CreditCardParams
import com.data.model.tickets.server.InstantBuyParams
import com.data.model.tickets.server.PaymentParams
import com.data.model.tickets.server.QuestionAnswerParams
import com.data.model.tickets.server.UserCardResult
import com.data.model.tickets.server.Validate3dsParams
import com.jalneno.R
import com.jalneno.util.CardFlag
import com.jalneno.util.Mask
import com.jalneno.view.PaymentCardResultView
import com.jalneno.view.PaymentNewCardView
import com.jalneno.view.PaymentRegisteredCardView
import com.jalneno.view.PaymentTapView
import com.symbiotic.taponphone.Data.PaymentData
import javax.inject.Inject

/** Order status ids (as the server's): paid, waiting for payment, under analysis, refused. */
object OrderStatus {
    const val PAID = 1
    const val WAITING = 2
    const val UNDER_ANALYSIS = 3
    const val REFUSED = 4
}

/**
 * Where a card payment leads: paid to [success]; under analysis to the manual review when the
 * order has a review address, else to the verification; refused to an error.
 */
internal fun PaymentCardResultView.onCardPayment(result: PaymentOrderResult?, success: (PaymentOrderResult) -> Unit) {
    hideLoading()
    // A null result gives a null status and falls to the else branch. So a missing result is
    // reported as refused, as are WAITING (2) and any unknown id.
    when (result?.statusId) {
        OrderStatus.PAID -> success(result)
        // If the first transaction has an autoReviewUrl, the view shows it. With no transactions
        // or a null url, the elvis goes to goToPaymentOrderVerify.
        OrderStatus.UNDER_ANALYSIS -> result.transactions?.firstOrNull()?.autoReviewUrl
            ?.let { showPaymentUnderAnalysisView(it) } ?: goToPaymentOrderVerify(result)
        else -> showError(R.string.payment_refused_error)
    }
}

/**
 * The verified status is copied over the stored result and routed again: a stored status 3
 * verified as 1 now counts as paid. A null stored result still ends as refused.
 */
internal fun PaymentCardResultView.onOrderVerified(result: PaymentOrderResult?, verify: OrderVerifyResult, success: (PaymentOrderResult) -> Unit) =
    onCardPayment(result?.copy(statusId = verify.statusId), success)

/**
 * Pays with a typed-in card, either for event tickets (doPayment) or for store orders
 * (doStorePayment, then fetchStoreOrder). selectedInstallment must be set before either call,
 * since card() reads it.
 */
class PaymentNewCardPresenter @Inject constructor(
    private val interactor: PaymentInteractor,
    private val storeInteractor: StorePaymentInteractor
) {
    private lateinit var view: PaymentNewCardView
    lateinit var selectedInstallment: Installment
    var owner = false
    var radioGroupSelected = false
    // setSelectedCardFlag indexes into this list, which follows the CardFlag declaration order.
    val cardFlags = CardFlag.entries.toList()
    var selectedCardFlag: CardFlag? = null
        private set
    var paymentResult: PaymentOrderResult? = null
    private var storeResult: StorePaymentCreditResponse.Result? = null

    fun takeView(view: PaymentNewCardView) {
        this.view = view
    }

    fun setSelectedCardFlag(index: Int?) {
        // A null index clears the brand; an index outside cardFlags throws.
        selectedCardFlag = index?.let { cardFlags[it] }
    }

    fun ownerRadioGroupSelected() = radioGroupSelected

    fun cardFlagSelected() = selectedCardFlag != null

    // Shared by both payment paths. The number and CPF pass through Mask.unmask, the name is
    // trimmed, and the brand is null when no flag is chosen.
    private fun card(number: String, holderName: String, holderCpf: String, month: String, year: String, cvv: String, saveCard: Boolean) =
        CreditCardParams(Mask.unmask(number), holderName.trim(), Mask.unmask(holderCpf), month, year, cvv,
            selectedCardFlag?.cardBrandCode, selectedInstallment.installment, saveCard)

    fun doStorePayment(number: String, holderName: String, holderCpf: String, month: String, year: String, cvv: String, storeOrderId: Int) {
        view.showLoading()
        // Built through card() only to reuse its field handling. saveCard is always false for
        // store orders, and month, year and cvv pass through unchanged.
        val c = card(number, holderName, holderCpf, month, year, cvv, false)
        storeInteractor.payCredit(StoreCreditParams(storeOrderId, c.number, c.holderName, c.holderDocument, month, year, cvv, c.brand, c.installment))
    }

    /** Starts 3-D Secure: [expiry] as "MM/YYYY". */
    fun doDeviceVerification(cardNumber: String, expiry: String) {
        view.showLoading()
        interactor.fetch3dsToken(CardinalTokenParams(cardNumber = Mask.unmask(cardNumber), expiry = expiry))
    }

    fun doPayment(
        number: String, holderName: String, holderCpf: String, month: String, year: String, saveCard: Boolean, cvv: String,
        eventId: Int, addressId: Int, coupon: String?, seatsToken: String?, answers: List<QuestionAnswerParams>?,
        tdsReferenceId: String? = null
    ) {
        view.showLoading()
        // The anti-fraud block is sent only when a 3-D Secure reference id is given; otherwise
        // antiFraud is null.
        interactor.doPayment(PaymentParams(PaymentType.CREDIT, eventId, addressId, coupon,
            creditCardParams = card(number, holderName, holderCpf, month, year, cvv, saveCard),
            questionsAnswers = answers, seatsHoldToken = seatsToken, antiFraud = tdsReferenceId?.let { PaymentParams.AntiFraud(it) }))
    }

    fun onCardinalValidated(processorTransactionId: String?) {
        view.showLoading()
        // Reads the order id from paymentResult, so the payment answer must already be stored; if
        // it is not, the order id is sent as null.
        interactor.validate3ds(Validate3dsParams(paymentResult?.orderId, processorTransactionId))
    }

    fun onPayment() = view.onCardPayment(paymentResult, view::showPaymentSuccessView)

    fun orderVerifyResponse(result: OrderVerifyResult) = view.onOrderVerified(paymentResult, result, view::showPaymentSuccessView)

    // Keeps the payment result so that onStoreOrderFetched can pair it with the fetched order.
    fun fetchStoreOrder(storeId: Int, storeOrderId: Int, result: StorePaymentCreditResponse.Result) {
        storeResult = result
        storeInteractor.fetchOrder(storeId, storeOrderId)
    }

    fun onStoreOrderFetched(response: StoreGetOrderResponse) {
        view.hideLoading()
        // With no stored result, or no storeOrder in the response, nothing is shown beyond hiding
        // the loading indicator.
        val result = storeResult ?: return
        response.storeOrder?.let { view.goToStorePaymentSuccess(result, it) }
    }
}

/**
 * Pays with a saved card by id plus CVV. setData must run first: it sets selectedInstallment to
 * the first offered instalment, and an empty installmentList throws there.
 */
class PaymentRegisteredCardPresenter @Inject constructor(private val interactor: PaymentInteractor) {
    private lateinit var view: PaymentRegisteredCardView
    lateinit var selectedInstallment: Installment
    var paymentResult: PaymentOrderResult? = null

    fun takeView(view: PaymentRegisteredCardView) {
        this.view = view
    }

    fun setData(eventCheckout: EventCheckout, card: UserCardResult) {
        selectedInstallment = eventCheckout.installmentList.first()
        view.setCardInfo(card)
        view.setInstallmentInfo(selectedInstallment)
    }

    fun doDeviceVerification(cardId: Int) {
        view.showLoading()
        interactor.fetch3dsToken(CardinalTokenParams(cardId = cardId))
    }

    fun doPayment(
        cardId: Int, cvv: String, eventId: Int, addressId: Int, coupon: String?, seatsToken: String?,
        answers: List<QuestionAnswerParams>?, tdsReferenceId: String? = null
    ) {
        view.showLoading()
        // The saved card goes in as instantBuyParams instead of creditCardParams, with the CVV
        // entered now.
        interactor.doPayment(PaymentParams(PaymentType.CREDIT, eventId, addressId, coupon,
            instantBuyParams = InstantBuyParams(cardId, cvv, selectedInstallment.installment),
            questionsAnswers = answers, seatsHoldToken = seatsToken, antiFraud = tdsReferenceId?.let { PaymentParams.AntiFraud(it) }))
    }

    fun onCardinalValidated(processorTransactionId: String?) {
        view.showLoading()
        interactor.validate3ds(Validate3dsParams(paymentResult?.orderId, processorTransactionId))
    }

    /**
     * Unlike the typed-in card flow, success here also clears the CVV field before showing the
     * success screen.
     */
    fun onInstantBuyPayment() = view.onCardPayment(paymentResult) {
        view.clearCvv()
        view.showPaymentSuccessView(it)
    }

    fun orderVerifyResponse(result: OrderVerifyResult) = view.onOrderVerified(paymentResult, result, view::showPaymentSuccessView)
}

/**
 * Tap payments. The PaymentData is serialised to JSON with Gson into the request, and it is also
 * kept so that its brand and last digits can fill the success screen.
 */
class PaymentTapPresenter @Inject constructor(private val interactor: PaymentInteractor) {
    private lateinit var view: PaymentTapView
    lateinit var selectedInstallment: Installment
    private var paymentResult: PaymentOrderResult? = null
    private var paymentData: PaymentData? = null

    fun takeView(view: PaymentTapView) {
        this.view = view
    }

    fun initInstallmentField(eventCheckout: EventCheckout) {
        selectedInstallment = eventCheckout.installmentList.first()
        view.setInstallmentInfo(selectedInstallment)
    }

    fun doPayment(
        eventId: Int, addressId: Int, coupon: String?, seatsToken: String?, answers: List<QuestionAnswerParams>?,
        paymentData: PaymentData, verificationKey: String?, isDebit: Boolean
    ) {
        this.paymentData = paymentData
        view.showLoading()
        // Debit is always one instalment. Credit uses selectedInstallment, so initInstallmentField
        // must run before a credit tap.
        val tap = PaymentParams.TapParams(com.google.gson.Gson().toJson(paymentData), verificationKey, isDebit,
            if (isDebit) 1 else selectedInstallment.installment)
        interactor.doPayment(PaymentParams(if (isDebit) PaymentType.TAP_DEBIT else PaymentType.TAP_CREDIT, eventId, addressId, coupon,
            questionsAnswers = answers, seatsHoldToken = seatsToken, tapParams = tap))
    }

    fun setPaymentResult(result: PaymentOrderResult) {
        paymentResult = result
    }

    /**
     * The success screen gets a card built from the stored paymentData, with id 0 and an empty
     * last field. A missing brand or missing digits become empty strings.
     */
    private fun success(result: PaymentOrderResult) =
        view.showPaymentSuccessView(result, UserCardResult(0, paymentData?.brand.orEmpty(), paymentData?.cardLastDigits.orEmpty(), ""))

    fun onPayment() = view.onCardPayment(paymentResult, ::success)

    fun orderVerifyResponse(result: OrderVerifyResult) = view.onOrderVerified(paymentResult, result, ::success)
}
