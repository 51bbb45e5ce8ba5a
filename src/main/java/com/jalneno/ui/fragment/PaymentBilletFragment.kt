/*
 * Takes a billet payment either for an event checkout or for a store order. The mode is picked
 * once in onCreate, from whether the checkout view model shared across the checkout navigation
 * graph holds an event checkout. The floating button hands the request to the presenter, and
 * results come back as EventBus events that are passed on to the presenter. The view callbacks
 * here then navigate to the success screen. Store orders take two rounds: the add-order response
 * supplies the order id for the store payment, and that payment's billet is what reaches the
 * success screen.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels

import com.data.model.store.server.StoreAddOrderResponse
import com.data.model.store.server.StorePaymentBilletResponse
import com.data.model.tickets.EventCheckout
import com.data.model.tickets.Installment
import com.data.model.tickets.PaymentOrderResult
import com.jalneno.CustomApplication
import com.jalneno.R
import com.jalneno.databinding.FragmentPaymentBilletBinding
import com.jalneno.extensions.formatBRL
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.PaymentBilletPresenter
import com.jalneno.view.PaymentBilletView
import com.jalneno.viewmodel.CheckoutViewModel

import javax.inject.Inject

import org.greenrobot.eventbus.Subscribe

class PaymentBilletFragment : BaseFragment<FragmentPaymentBilletBinding>(), PaymentBilletView {

    @Inject lateinit var presenter: PaymentBilletPresenter
    /**
     * Scoped to the R.id.checkout graph, so the earlier checkout screens share this same instance
     * and the values they stored.
     */
    private val model: CheckoutViewModel by navGraphViewModels(R.id.checkout)
    /**
     * Assigned only when the model holds an event checkout; the members that read it depend on
     * that having happened.
     */
    private lateinit var eventCheckout: EventCheckout
    // Store purchase unless the checkout model holds an event checkout
    private var isStore = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Attached before initInstallmentField, so any view callback the presenter makes during
        // that call already has a target.
        presenter.takeView(this)

        model.eventCheckout.value?.let {
            eventCheckout = model.eventCheckout.value!!
            presenter.initInstallmentField(eventCheckout)
            isStore = false
        }

        // Both run only after isStore is settled, so they see the final mode.
        setData()
        setVisible()
    }

    override fun showBilletPaymentSuccessView(orderResult: PaymentOrderResult) {
        val directions = PaymentBilletFragmentDirections.actionPaymentBilletScreenToPaymentBilletSuccessScreen(orderResult)
        findNavController().safeNavigate(directions)
    }
    override fun showStoreBilletPaymentSuccessView(billet: StorePaymentBilletResponse.Billet) {
        // The null first argument leaves the event order result empty, so the success screen shows
        // only this store billet.
        val directions = PaymentBilletFragmentDirections.actionPaymentBilletScreenToPaymentBilletSuccessScreen(null, billet)
        findNavController().safeNavigate(directions)
    }

    override fun setInstallmentInfo(installment: Installment) {
        binding.installmentInput.setText(installment.description)
    }

    private fun setData() {
        if (isStore) {
            // Only store mode pre-fills the amount here; event mode relies on the installment
            // field instead.
            binding.valueInput.setText(model.storeOrderValue.formatBRL())
        }
    }

    private fun onInstallmentSelected(installment: Installment) {
        binding.installmentInput.setText(installment.description)
        presenter.setSelectedInstallment(installment)
    }

    override fun setListeners() {
        binding.floatingButton.setOnClickListener { onPlaceOrderClicked() }

        binding.installmentInput.setOnClickListener { onInstallmentClicked() }
    }

    private fun setVisible() {
        if (isStore) {
            binding.storeGroup.visible()
        }
        else {
            binding.eventGroup.visible()
        }
    }

    private fun onInstallmentClicked() {
        // The safe call skips setAction when show returns null; a chosen installment both fills
        // the field and is passed to the presenter.
        InstallmentOptionsFragment.show(childFragmentManager, eventCheckout.installmentBilletList)?.setAction { onInstallmentSelected(it) }
    }

    private fun onPlaceOrderClicked() {
        if (isStore) {
            // With no signed-in user the click does nothing.
            CustomApplication.application.user?.let {
                // The user's id is stored in the model before storeCheckout is read, so the order
                // sent to the presenter carries it.
                model.setStoreTicketeiraId(it.id)
                presenter.addStoreOrder(model.storeCheckout)
            }
        }
        else {
            // addressId must have been set by an earlier step, since !! throws on null; coupon
            // code and seats token may be null.
            presenter.doPayment(eventCheckout.eventId, model.addressId.value!!, model.couponCode.value, model.seatsToken.value, eventCheckout.questionsAnswers)
        }
    }

    override fun getViewBinding(): FragmentPaymentBilletBinding {
        return FragmentPaymentBilletBinding.inflate(layoutInflater)
    }

    /**
     * The three handlers are told apart only by their parameter type.
     */
    @Subscribe
    fun onEvent(orderResult: PaymentOrderResult) {
        presenter.onBilletPayment(orderResult)
    }

    @Subscribe
    fun onEvent(storePaymentBilletResponse: StorePaymentBilletResponse) {
        // A response without a billet is dropped.
        storePaymentBilletResponse.billet?.let { presenter.onStoreBilletPayment(it) }
    }

    @Subscribe
    fun onEvent(storeAddOrderResponse: StoreAddOrderResponse) {
        // Without an order id in the result, the store flow stops here and no payment is
        // requested.
        storeAddOrderResponse.result?.orderId?.let { presenter.doStorePayment(it) }
    }
}
