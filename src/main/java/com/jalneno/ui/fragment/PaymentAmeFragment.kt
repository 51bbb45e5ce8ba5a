/*
 * Runs the AME payment step of checkout. It takes the EventCheckout held by a CheckoutViewModel
 * scoped to the checkout graph and gives its amount to the presenter. On button click, it sends
 * the event id, address id, coupon, seats token and question answers to presenter.doPayment. A
 * PaymentOrderResult posted on the EventBus reaches onEvent and goes on to the presenter. The view
 * callback showPaymentAmeSuccessView then navigates to the success screen with the first
 * transaction's deep link.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.data.model.tickets.EventCheckout
import com.data.model.tickets.PaymentOrderResult
import com.jalneno.R
import com.jalneno.databinding.FragmentPaymentAmeBinding
import com.jalneno.extensions.safeNavigate
import com.jalneno.presenter.PaymentAmePresenter
import com.jalneno.view.PaymentAmeView
import com.jalneno.viewmodel.CheckoutViewModel
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

class PaymentAmeFragment: BaseFragment<FragmentPaymentAmeBinding>(), PaymentAmeView {

    private lateinit var eventCheckout: EventCheckout

    @Inject
    lateinit var presenter: PaymentAmePresenter

    /**
     * The navGraphViewModels delegate gives this fragment the same instance as the other screens
     * in the checkout graph, for as long as that graph is on the back stack.
     */
    private val model: CheckoutViewModel by navGraphViewModels(R.id.checkout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The `!!` means an earlier checkout step must already have set eventCheckout; if it is
        // null, creation throws.
        eventCheckout = model.eventCheckout.value!!

        presenter.apply {
            // Registers this fragment as the presenter's view before the order amount is passed
            // on.
            takeView(this@PaymentAmeFragment)
            setOrderValue(eventCheckout.amount)
        }
    }

    override fun showPaymentAmeSuccessView(orderResult: PaymentOrderResult) {
        // Returns without navigating when transactions is null or empty or the first transaction
        // has no deep link.
        val ameDeepLink = orderResult.transactions?.firstOrNull()?.deepLink ?: return
        val action = PaymentAmeFragmentDirections.
            actionPaymentAmeScreenToPaymentAmeSuccessScreen(ameDeepLink)
        findNavController().safeNavigate(action)
    }

    override fun setValueText(value: String) = binding.orderValue.setText(value)

    override fun setListeners() {
        binding.floatingButton.setOnClickListener { onMakeOrderClicked() }
    }

    private fun onMakeOrderClicked() {
        val eventId = eventCheckout.eventId
        // addressId must be set by this point, while couponCode and seatsToken may be null.
        val addressId = model.addressId.value!!
        val couponCode = model.couponCode.value
        val seatsToken = model.seatsToken.value
        val orderQuestions = eventCheckout.questionsAnswers

        presenter.doPayment(eventId, addressId, couponCode,
            seatsToken, orderQuestions)
    }

    /**
     * Payment results arrive here from the EventBus and are passed straight to the presenter.
     */
    @Subscribe
    fun onEvent(orderResult: PaymentOrderResult) {
        presenter.onAmePayment(orderResult)
    }

    override fun getViewBinding(): FragmentPaymentAmeBinding {
        return FragmentPaymentAmeBinding.inflate(layoutInflater)
    }
}
