/*
 * Shows a waiting screen that verifies a placed payment order and then moves to a success or
 * rejected screen. On view creation it registers itself with the presenter, blocks the back
 * button, and asks the presenter to verify the order id taken from the navigation arguments. The
 * verification answer arrives as an EventBus OrderVerifyResult and is passed to the presenter. The
 * two navigation outcomes are exposed as view methods for the presenter to call.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.data.model.tickets.OrderVerifyResult
import com.data.model.tickets.PaymentOrderResult
import com.jalneno.databinding.FragmentPaymentOrderVerifyBinding
import com.jalneno.extensions.safeNavigate
import com.jalneno.presenter.PaymentOrderVerifyPresenter
import com.jalneno.view.PaymentOrderVerifyView
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe

class PaymentOrderVerifyFragment : BaseFragment<FragmentPaymentOrderVerifyBinding>(), PaymentOrderVerifyView {
    private val args: PaymentOrderVerifyFragmentArgs by navArgs()
    /**
     * Read from the navigation arguments on first use; both the verify request and the success
     * navigation rely on it.
     */
    private val orderResult: PaymentOrderResult by lazy { args.orderResult }

    @Inject
    lateinit var presenter: PaymentOrderVerifyPresenter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view must be attached before doOrderVerify runs, so that the presenter has a view to
        // report the outcome to.
        presenter.takeView(this)

        disableBackButton()

        viewLifecycleOwner.lifecycleScope.launch {
            // With a null order id no verification is requested, and the screen stays up with back
            // presses still blocked.
            orderResult.orderId?.let { orderId ->
                presenter.doOrderVerify(orderId)
            }
        }
    }

    private fun disableBackButton() {
        // Passing this as the lifecycle owner removes the callback when the fragment is destroyed,
        // so back presses are only swallowed while this screen exists.
        requireActivity().onBackPressedDispatcher.addCallback(this) {} // Disable interactions with back button
    }

    override fun showPaymentSuccessView() {
        // The card details are passed through unchanged from this screen's own arguments.
        val directions = PaymentOrderVerifyFragmentDirections.actionPaymentOrderVerifyScreenToPaymentSuccessScreen(orderResult, args.cardLastDigits, args.cardBrand, args.installmentDescription)
        findNavController().safeNavigate(directions)
    }

    override fun showPaymentRejectedView() {
        val directions = PaymentOrderVerifyFragmentDirections.actionPaymentOrderVerifyScreenToPaymentRejectedScreen()
        findNavController().safeNavigate(directions)
    }

    override fun getViewBinding(): FragmentPaymentOrderVerifyBinding {
        return FragmentPaymentOrderVerifyBinding.inflate(layoutInflater)
    }

    //region EventBus callbacks
    @Subscribe
    fun onEvent(orderVerifyResult: OrderVerifyResult) {
        presenter.onOrderVerifyResponse(orderVerifyResult)
    }
    //endregion
}
