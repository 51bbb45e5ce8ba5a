/*
 * Takes a Pix payment for one of two flows that share a checkout ViewModel: a store order or an
 * event checkout. The flow is chosen once in onCreate, where isStore stays true unless the
 * ViewModel already holds an event checkout. In the store flow a click adds a store order, its
 * StoreAddOrderResponse event supplies the order id for the Pix request, and the
 * StorePaymentPixResponse event forwards the Pix data to the presenter. In the event flow a click
 * calls doPayment directly, and the PaymentOrderResult event goes to the presenter. Both flows end
 * in showPaymentPixSuccessView, which navigates to the Pix success screen.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.data.model.store.server.StoreAddOrderResponse
import com.data.model.store.server.StorePaymentPixResponse
import com.data.model.tickets.EventCheckout
import com.data.model.tickets.Installment
import com.data.model.tickets.PaymentOrderResult
import com.data.model.tickets.PaymentTransaction
import com.jalneno.CustomApplication
import com.jalneno.R
import com.jalneno.databinding.FragmentPaymentPixBinding
import com.jalneno.extensions.formatBRL
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.PaymentPixPresenter
import com.jalneno.view.PaymentPixView
import com.jalneno.viewmodel.CheckoutViewModel
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

class PaymentPixFragment : BaseFragment<FragmentPaymentPixBinding>(), PaymentPixView {
    @Inject
    lateinit var presenter: PaymentPixPresenter
    /**
     * Scoped to the checkout navigation graph, so it holds state shared with the other screens of
     * that graph: event checkout, store order, address, coupon and seats token.
     */
    private val model: CheckoutViewModel by navGraphViewModels(R.id.checkout)
    /**
     * Only initialized in the event flow, so any member that reads it must never run when isStore
     * is true.
     */
    private lateinit var eventCheckout: EventCheckout
    private var isStore = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.takeView(this)
        // The live value serves only as a presence check here, and the checkout itself is read
        // through getEventCheckoutValue.
        model.eventCheckout.value?.let {
            eventCheckout = model.getEventCheckoutValue()
            presenter.initInstallmentField(eventCheckout)
            isStore = false
        }
        // Both calls read isStore, so they must come after the flow has been decided above.
        setData()
        setVisible()
    }

    private fun setData() {
        if (isStore) {
            binding.valueInput.setText(model.storeOrderValue.formatBRL())
        }
    }

    private fun setVisible() {
        if (isStore) {
            binding.storeGroup.visible()
        } else {
            binding.eventGroup.visible()
        }
    }

    private fun onInstallmentClicked() {
        // When show returns null, no selection action is attached and nothing changes.
        val dialog = InstallmentOptionsFragment.show(childFragmentManager, eventCheckout.installmentPixList) ?: return
        dialog.setAction { onInstallmentSelected(it) }
    }

    private fun onInstallmentSelected(installment: Installment) {
        binding.installmentInput.setText(installment.description)
        presenter.setSelectedInstallment(installment)
    }

    override fun showPaymentPixSuccessView(pixData: Any) {
        if (isStore) {
            // The payload type depends on the flow: PixData for store, the Pix PaymentTransaction for event. Any
            // other type fails this cast.
            pixData as StorePaymentPixResponse.PixData
            // A missing amount gives an empty value string, while a missing url means no
            // navigation happens at all.
            val value = pixData.amount?.formatBRL() ?: ""
            pixData.url?.let {
                val directions = PaymentPixFragmentDirections
                    .actionPaymentWalletScreenToPaymentPixSuccessScreen(it, value, pixData.image)
                findNavController().safeNavigate(directions)
            }
        } else {
            pixData as PaymentTransaction
            // The event flow requires both amount and authenticationUrl to be non-null here.
            val value = pixData.amount!!.formatBRL()
            val url = pixData.authenticationUrl!!
            // No selection gives 0 and so false, a selection of 1 also gives false, and a
            // selection of 3 gives true.
            val isInstallment = (presenter.getSelectedInstallment()?.installment ?: 0) > 1
            val directions = PaymentPixFragmentDirections
                .actionPaymentWalletScreenToPaymentPixSuccessScreen(url, value, hasInstallments = isInstallment)
            findNavController().safeNavigate(directions)
        }
    }

    override fun setListeners() {
        binding.floatingButton.setOnClickListener { onMakeOrderClicked() }
        binding.installmentInput.setOnClickListener { onInstallmentClicked() }
    }

    override fun setInstallmentInfo(installment: Installment) {
        binding.installmentInput.setText(installment.description)
    }

    private fun onMakeOrderClicked() {
        if (isStore) {
            // Without a logged-in user id the click does nothing and no store order is added.
            CustomApplication.application.user?.id?.let {
                model.setStoreTicketeiraId(it)
                presenter.addStoreOrder(model.storeCheckout)
            }
        } else {
            presenter.doPayment(
                eventId = eventCheckout.eventId,
                addressId = model.addressId.value!!,
                coupon = model.couponCode.value,
                seatsToken = model.seatsToken.value,
                answers = eventCheckout.questionsAnswers
            )
        }
    }

    override fun getViewBinding(): FragmentPaymentPixBinding = FragmentPaymentPixBinding.inflate(layoutInflater)

    //region EventBus callbacks
    @Subscribe
    fun onEvent(pixPaymentResult: PaymentOrderResult) {
        presenter.onPixPayment(pixPaymentResult)
    }

    @Subscribe
    fun onEvent(storePaymentPixResponse: StorePaymentPixResponse) {
        // A response without Pix data is ignored.
        storePaymentPixResponse.pixData?.let { presenter.onStorePixPayment(it) }
    }

    @Subscribe
    fun onEvent(storeAddOrderResponse: StoreAddOrderResponse) {
        // A successfully added order starts the Pix payment for its id; a missing result or order
        // id stops the store flow here.
        storeAddOrderResponse.result?.orderId?.let { presenter.doStorePixPayment(it) }
    }
    //endregion
}
