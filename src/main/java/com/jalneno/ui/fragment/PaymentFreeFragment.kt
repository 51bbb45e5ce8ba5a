/*
 * Places an order that needs no payment, using the event checkout held in the checkout graph's
 * shared view model. The button sends the seats token, question answers, address id and event id
 * to the presenter. The result arrives as an EventBus event that is passed back to the presenter,
 * and showPaymentSuccessView navigates to the success screen.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels

import com.data.model.tickets.PaymentOrderResult
import com.jalneno.R
import com.jalneno.databinding.FragmentPaymentFreeBinding
import com.jalneno.extensions.safeNavigate
import com.jalneno.presenter.PaymentFreePresenter
import com.jalneno.view.PaymentFreeView
import com.jalneno.viewmodel.CheckoutViewModel

import javax.inject.Inject

import org.greenrobot.eventbus.Subscribe

class PaymentFreeFragment : BaseFragment<FragmentPaymentFreeBinding>(), PaymentFreeView {

    @Inject lateinit var presenter: PaymentFreePresenter
    private val model: CheckoutViewModel by navGraphViewModels(R.id.checkout)
    /**
     * Resolved on first use, at the first click rather than at creation, and throws if no event
     * checkout is set by then.
     */
    private val eventCheckout by lazy { model.eventCheckout.value!! }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attached in onViewCreated, whereas the billet screen attaches its presenter in onCreate.
        presenter.takeView(this)
    }

    override fun showPaymentSuccessView(orderResult: PaymentOrderResult) {
        val directions = PaymentFreeFragmentDirections.actionPaymentFreeScreenToPaymentSuccessScreen(orderResult)
        findNavController().safeNavigate(directions)
    }

    override fun setListeners() {
        binding.floatingButton.setOnClickListener { onPlaceOrderClicked() }
    }

    private fun onPlaceOrderClicked() {
        // The argument order differs from the billet screen's doPayment; addressId must be
        // non-null or !! throws.
        presenter.doPayment(model.seatsToken.value, eventCheckout.questionsAnswers, model.addressId.value!!, eventCheckout.eventId)
    }

    override fun getViewBinding(): FragmentPaymentFreeBinding {
        return FragmentPaymentFreeBinding.inflate(layoutInflater)
    }

    @Subscribe
    fun onEvent(orderResult: PaymentOrderResult) {
        presenter.onFreePayment(orderResult)
    }
}
