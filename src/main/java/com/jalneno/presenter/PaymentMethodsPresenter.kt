/*
 * Decides which payment-method rows the screen shows. Card and wallet data arrive through
 * onCardsFetched and onWalletFetched after the fetch calls. setTicketPaymentMethods reads
 * walletBalance, so the balance should be stored before it runs, or both wallet rows stay hidden.
 * Both setTicketPaymentMethods and setStorePaymentMethods build one visibility flag per row and
 * pass the rows to show. Store order calls pass the LiveData's current value straight to the store
 * interactor.
 */
package com.jalneno.presenter

import android.view.View
import androidx.lifecycle.LiveData
import com.data.interactor.PaymentInteractor
import com.data.interactor.StorePaymentInteractor
import com.data.model.store.server.StorePaymentOptionsResponse
import com.data.model.tickets.EventCheckout
import com.data.model.tickets.server.UserCardResult
import com.jalneno.extensions.formatBRL
import com.jalneno.view.PaymentMethodsView
import javax.inject.Inject

/** Which ways to pay an event or store order offers; the wallet shows when its balance covers some of it. */
class PaymentMethodsPresenter @Inject constructor(
    private val interactor: PaymentInteractor,
    private val storeInteractor: StorePaymentInteractor
) {
    private lateinit var view: PaymentMethodsView
    var userCards: List<UserCardResult> = emptyList()
    var walletBalance = 0.0

    fun takeView(view: PaymentMethodsView) {
        this.view = view
    }

    fun fetchCardsAndWallet() = interactor.fetchCardsAndWallet()

    fun fetchUserWalletBalance() = interactor.fetchWalletBalance()

    fun onCardsFetched(cards: List<UserCardResult>) {
        userCards = cards
    }

    fun onWalletFetched(balance: Double) {
        walletBalance = balance
    }

    fun setTicketPaymentMethods(eventCheckout: EventCheckout) {
        val option = eventCheckout.eventOption
        val amount = eventCheckout.amount
        // An amount of zero or less counts as free: every paid row is hidden and only the free row
        // shows.
        val paid = amount > 0
        // The wallet alone needs the balance to cover the whole amount. With amount 100 and
        // balance 120, the row shows 20 left and 120 available; a balance of exactly 100 also
        // qualifies.
        val wallet = paid && walletBalance >= amount
        // Wallet plus Pix applies only when the balance covers part of the amount: amount 100 with
        // balance 30 shows 70 to pay by Pix. It also needs the event to allow Pix, and a zero
        // balance hides it.
        val walletAndPix = paid && !wallet && walletBalance > 0 && option.paymentPix
        show(
            (paid && option.paymentCredit) to view::setCreditMethodVisibility,
            (paid && option.paymentTap) to view::setTapMethodVisibility,
            (paid && option.paymentBillet) to view::setBilletMethodVisibility,
            (paid && option.paymentPix) to view::setPixMethodVisibility,
            (paid && option.paymentAme) to view::setAmeMethodVisibility,
            !paid to view::setFreeMethodVisibility,
            wallet to { v: Int -> view.setWalletMethodVisibility(v, (walletBalance - amount).formatBRL(), walletBalance.formatBRL()) },
            walletAndPix to { v: Int -> view.setWalletAndPixMethodVisibility(v, (amount - walletBalance).formatBRL(), walletBalance.formatBRL()) }
        )
    }

    fun setStorePaymentMethods(paymentOptions: List<StorePaymentOptionsResponse.PaymentOption>?) {
        // A null option list counts as empty, which hides every row. Rows with no store method are
        // always hidden.
        val codes = paymentOptions.orEmpty().map { it.code }
        show(
            ("ingresse_credit_card" in codes) to view::setCreditMethodVisibility,
            ("ingresse_bank_slip" in codes) to view::setBilletMethodVisibility,
            ("ingresse_pix" in codes) to view::setPixMethodVisibility,
            false to view::setTapMethodVisibility,
            false to view::setAmeMethodVisibility,
            false to view::setFreeMethodVisibility,
            false to { v: Int -> view.setWalletMethodVisibility(v, "", "") },
            false to { v: Int -> view.setWalletAndPixMethodVisibility(v, "", "") }
        )
    }

    /** Hidden rows first, as each setter also sets the shared "other methods" title. */
    private fun show(vararg rows: Pair<Boolean, (Int) -> Unit>) {
        // sortedBy on a Boolean puts false first and keeps the given order, so hidden rows are
        // applied before shown ones. If any row is shown, the last setter call belongs to a
        // visible row.
        rows.sortedBy { it.first }.forEach { (shown, set) -> set(if (shown) View.VISIBLE else View.GONE) }
        view.setVisible()
    }

    fun getStoreOrderValue(storeCheckout: LiveData<*>) = storeInteractor.getOrderValue(storeCheckout.value)

    fun fetchStorePaymentsOptions(storeId: Int) = storeInteractor.fetchPaymentOptions(storeId)

    fun addStoreOrder(storeCheckout: LiveData<*>) {
        view.showLoading()
        storeInteractor.addOrder(storeCheckout.value)
    }

    fun fetchStoreCreditInstallments(storeId: Int, orderId: Int) = storeInteractor.fetchCreditInstallments(storeId, orderId)
}
