/*
 * Runs the tap-on-phone card payment step of a checkout. It reads the shared checkout state from a
 * view model scoped to the checkout navigation graph and lets the user pick an installment, or
 * shows a fixed order amount when paying by debit. It then starts a card read through
 * PaymentTapWorker and passes the resulting payment data to the presenter. The presenter is
 * attached with takeView before it fills the installment field, and it answers through the
 * PaymentTapView methods, which navigate to the success, under-analysis or order-verify screens or
 * show an error. EventBus events carrying order results are forwarded to the presenter.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import com.data.model.tickets.EventCheckout
import com.data.model.tickets.Installment
import com.data.model.tickets.OrderVerifyResult
import com.data.model.tickets.PaymentOrderResult
import com.data.model.tickets.server.UserCardResult
import com.jalneno.R
import com.jalneno.databinding.FragmentPaymentTapBinding
import com.jalneno.extensions.formatBRL
import com.jalneno.extensions.promptEnableNFCIfNeeded
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.PaymentTapPresenter
import com.jalneno.ui.activity.MainActivity
import com.jalneno.util.DialogUtils
import com.jalneno.view.PaymentTapView
import com.jalneno.viewmodel.CheckoutViewModel
import com.jalneno.worker.PaymentTapWorker
import com.symbiotic.taponphone.Enums.AidType
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe

class PaymentTapFragment : BaseFragment<FragmentPaymentTapBinding>(), PaymentTapView {

    @Inject
    lateinit var presenter: PaymentTapPresenter

    /**
     * Shared by every destination in the checkout graph, so the address, coupon, seats token and
     * checkout set on other screens of that graph are read here.
     */
    private val model: CheckoutViewModel by navGraphViewModels(R.id.checkout)

    /**
     * Set only when the view model already holds a checkout; until then, the debit branch, the
     * installment picker and setupTap throw UninitializedPropertyAccessException when they read
     * it.
     */
    private lateinit var eventCheckout: EventCheckout

    /**
     * Read from the navigation arguments on first use; it is false when the argument is absent,
     * and it selects the Debit or Credit AID type in setupTap.
     */
    private val isDebit: Boolean by lazy { args.isDebit }

    private val args: PaymentTapFragmentArgs by navArgs()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter.takeView(this)

        model.eventCheckout.value?.apply {
            eventCheckout = model.eventCheckout.value!!
            presenter.initInstallmentField(eventCheckout)
        }

        // For debit the picker becomes a read-only amount: the title changes, the trailing
        // drawable is cleared and the field is disabled, so onInstallmentClicked cannot open.
        if (isDebit) {
            binding.installmentTitle.text = getString(R.string.order_value)
            binding.installmentInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            binding.installmentInput.setText(eventCheckout.amount.formatBRL())
            binding.installmentInput.isEnabled = false
        }

        binding.installmentTitle.visible()
        binding.installmentInput.visible()

        // The two orientation icons appear in sequence, 500 ms and 1000 ms after the view is
        // created.
        Handler(Looper.getMainLooper()).postDelayed({
            binding.orientationOneIcon.visible()
        }, 500)

        Handler(Looper.getMainLooper()).postDelayed({
            binding.orientationTwoIcon.visible()
        }, 1000)
    }

    override fun onResume() {
        super.onResume()

        context?.let { ctx ->
            ctx.promptEnableNFCIfNeeded {
                findNavController().navigateUp()
            }
        }
    }

    private fun setupTap() {
        showLoading()

        lifecycleScope.launch {
            // Missing installment values fall back to an amount of 0.0 and a count of 1. The
            // success lambda sends the card data and verification key to doPayment, with addressId
            // defaulting to 0. The failure lambda routes to onError.
            PaymentTapWorker.requirePayment(requireContext(), presenter.selectedInstallment.amount ?: 0.0, presenter.selectedInstallment.installment ?: 1, if (isDebit) AidType.Debit else AidType.Credit, { paymentData, verificationKey ->
                presenter.doPayment(eventCheckout.eventId, model.addressId.value ?: 0, model.couponCode.value, model.seatsToken.value, eventCheckout.questionsAnswers, paymentData, verificationKey, isDebit)
            }, {
                onError(it)
            })
        }
    }

    private fun onInstallmentClicked() {
        // The selection action is attached only when show returns a non-null fragment.
        InstallmentOptionsFragment
            .show(childFragmentManager, eventCheckout.installmentList)
            ?.setAction {
                onInstallmentSelected(it)
            }
    }

    private fun onInstallmentSelected(installment: Installment) {
        binding.installmentInput.setText(installment.description)
        // The selection is stored on the presenter so that its amount, count and description reach
        // the card read and the success screen.
        presenter.selectedInstallment = installment
    }

    /**
     * Activities & Views callbacks
     */
    override fun showPaymentSuccessView(orderResult: PaymentOrderResult, cardData: UserCardResult) {
        // The success screen receives the order result, the card's last digits and flag, and the
        // chosen installment's description.
        val action = PaymentTapFragmentDirections.actionPaymentTapScreenToPaymentSuccessScreen(orderResult, cardData.last_digits, cardData.flag, presenter.selectedInstallment.description)
        findNavController().safeNavigate(action)
    }

    override fun showPaymentUnderAnalysisView(autoReviewUrl: String?) {
        val action = PaymentTapFragmentDirections.actionPaymentTapScreenToPaymentUnderAnalysisScreen(autoReviewUrl)
        findNavController().safeNavigate(action)
    }

    override fun goToPaymentOrderVerify(orderResult: PaymentOrderResult) {
        findNavController().safeNavigate(PaymentTapFragmentDirections.actionPaymentTapScreenToPaymentOrderVerifyScreen(orderResult))
    }

    /**
     * Views calls
     */
    override fun setListeners() {
        binding.floatingButton.setOnClickListener { onMakeOrderClicked() }
        binding.installmentInput.setOnClickListener { onInstallmentClicked() }
    }

    override fun setInstallmentInfo(installment: Installment) {
        binding.installmentInput.setText(installment.description)
    }

    override fun showError(errorId: Int) {
        // Requires the fragment to be hosted by MainActivity; otherwise the cast throws.
        DialogUtils.showMessage((activity as MainActivity), resources.getString(errorId))
    }

    /**
     * Default callbacks
     */
    private fun onMakeOrderClicked() {
        setupTap()
    }

    override fun getViewBinding() = FragmentPaymentTapBinding.inflate(layoutInflater)

    @Subscribe
    fun onEvent(orderResult: PaymentOrderResult) {
        // The result is stored on the presenter before onPayment acts on it.
        presenter.setPaymentResult(orderResult)
        presenter.onPayment()
    }

    @Subscribe
    fun onEvent(orderVerifyResult: OrderVerifyResult) {
        presenter.orderVerifyResponse(orderVerifyResult)
    }

}
