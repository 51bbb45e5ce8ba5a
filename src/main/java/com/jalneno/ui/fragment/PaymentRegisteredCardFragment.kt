/*
 * Pays with a saved card: the user enters a CVV and may pick an installment, and the presenter
 * runs the payment, optionally through a Cardinal 3-D Secure flow. onCreate gives the presenter
 * the checkout event and the card decoded from the navigation arguments. The pay button either
 * asks the presenter for device verification or pays directly. Results arrive as subscribed
 * events: transaction data starts the Cardinal session, and an order result with a challenge
 * starts the Cardinal challenge step. The presenter then calls back into the view methods here,
 * which move to the verify, success or under-analysis screen.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalActionCode
import com.cardinalcommerce.cardinalmobilesdk.models.ValidateResponse
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalInitService
import com.data.model.tickets.CardinalTransactionData
import com.data.model.tickets.Installment
import com.data.model.tickets.OrderVerifyResult
import com.data.model.tickets.PaymentOrderResult
import com.data.model.tickets.server.UserCardResult
import com.data.model.tickets.server.Validate3dsResponse
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.jalneno.CustomApplication
import com.jalneno.R
import com.jalneno.databinding.FragmentPaymentRegisteredCardBinding
import com.jalneno.extensions.hideKeyboard
import com.jalneno.extensions.safeNavigate
import com.jalneno.presenter.PaymentRegisteredCardPresenter
import com.jalneno.ui.activity.MainActivity
import com.jalneno.util.DialogUtils
import com.jalneno.view.PaymentRegisteredCardView
import com.jalneno.viewmodel.CheckoutViewModel
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

class PaymentRegisteredCardFragment : BaseFragment<FragmentPaymentRegisteredCardBinding>(), PaymentRegisteredCardView {
    @Inject
    lateinit var presenter: PaymentRegisteredCardPresenter

    private val args: PaymentRegisteredCardFragmentArgs by navArgs()
    private val checkoutViewModel: CheckoutViewModel by navGraphViewModels(R.id.checkout)
    /**
     * Read once, on first access, and asserted non-null, so the shared checkout view model must
     * already hold an event by onCreate.
     */
    private val eventCheckout by lazy { checkoutViewModel.eventCheckout.value!! }
    /**
     * The nav argument carries the card as a JSON string; it is decoded with Gson only once, on
     * first use.
     */
    private val selectedCard by lazy { Gson().fromJson(args.selectedCard, UserCardResult::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.takeView(this)
        presenter.setData(eventCheckout, selectedCard)
    }

    override fun getViewBinding(): FragmentPaymentRegisteredCardBinding {
        return FragmentPaymentRegisteredCardBinding.inflate(layoutInflater)
    }

    override fun setListeners() {
        binding.cvvInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Amex cards expect a 4-digit CVV and all others 3. For a non-amex card, 3
                // characters match the expected size, so focus is cleared and the keyboard hidden.
                // For an amex card, 3 characters only enable the button, and the 4th dismisses the
                // keyboard.
                val cvvSize = if (selectedCard.flag == "amex") 4 else 3
                if (s?.length == cvvSize) {
                    binding.cvvInput.clearFocus()
                    continueButtonEnabled(true)
                    hideKeyboard(view)
                } else {
                    // Any length above 2 enables paying even below the full size, and 2 or fewer
                    // disables it.
                    if (s?.length!! > 2) continueButtonEnabled(true)
                    else continueButtonEnabled(false)
                }
            }
        })
        binding.installmentInput.setOnClickListener { onInstallmentClicked() }
        binding.floatingButton.setOnClickListener { onPayClicked() }
    }

    private fun onPayClicked() {
        // A null flag counts as false, so those events go straight to the plain payment.
        if (eventCheckout.eventOption.paymentCredit3ds == true) {
            // Nothing is charged here; the payment is sent later, in initCardinalService, once
            // CardinalTransactionData arrives as an event.
            presenter.doDeviceVerification(selectedCard.id)
        } else {
            val cvv = binding.cvvInput.text.toString()
            presenter.doPayment(
                selectedCard.id,
                cvv,
                eventCheckout.eventId,
                checkoutViewModel.addressId.value!!.toInt(),
                checkoutViewModel.couponCode.value,
                checkoutViewModel.seatsToken.value,
                eventCheckout.questionsAnswers
            )
        }
    }

    private fun initCardinalService(transactionData: CardinalTransactionData) {
        val cardinal = CustomApplication.application.cardinal
        // The Cardinal session is set up with the server's access token. Only after setup
        // completes is the payment sent, with the same arguments as the plain path plus the
        // transaction's referenceId.
        cardinal.init(transactionData.accessToken, object : CardinalInitService {
            override fun onSetupCompleted(consumerSessionId: String?) {
                val cvv = binding.cvvInput.text.toString()
                presenter.doPayment(
                    selectedCard.id,
                    cvv,
                    eventCheckout.eventId,
                    checkoutViewModel.addressId.value!!.toInt(),
                    checkoutViewModel.couponCode.value,
                    checkoutViewModel.seatsToken.value,
                    eventCheckout.questionsAnswers,
                    transactionData.referenceId
                )
            }

            override fun onValidated(validateResponse: ValidateResponse?, serverJwt: String?) {
                // Posted to the UI thread because the dialog touches views from an SDK callback.
                activity?.runOnUiThread { showErrorDialog(messageId = R.string.cardinal_error_authentication, arg = validateResponse?.errorNumber) }
            }
        })
    }

    private fun startCardinalCca(payload: String, transactionId: String) {
        try {
            // Continues the challenge with the transaction id and raw payload from the order
            // result. The callback first hides loading, then branches on the action code.
            CustomApplication.application.cardinal.cca_continue(transactionId, payload, requireActivity()) { _, validateResponse, _ ->
                hideLoading()
                // SUCCESS hands the processor transaction id to the presenter. Every failure code
                // shows its message and then leaves the flow. A null or unlisted code does nothing
                // beyond hiding loading.
                when (validateResponse?.actionCode) {
                    CardinalActionCode.SUCCESS -> presenter.onCardinalValidated(validateResponse?.payment?.processorTransactionId)
                    CardinalActionCode.NOACTION -> showErrorDialog(messageId = R.string.cardinal_error_no_action) { goBackToTicketSelection() }
                    CardinalActionCode.FAILURE -> showErrorDialog(messageId = R.string.cardinal_error_failure, arg = validateResponse?.errorNumber) { goBackToTicketSelection() }
                    CardinalActionCode.CANCEL -> showErrorDialog(messageId = R.string.cardinal_error_cancel) { goBackToTicketSelection() }
                    CardinalActionCode.ERROR -> showErrorDialog(messageId = R.string.cardinal_error_error, arg = validateResponse?.errorNumber) { goBackToTicketSelection() }
                    CardinalActionCode.TIMEOUT -> showErrorDialog(messageId = R.string.cardinal_error_timeout) { goBackToTicketSelection() }
                    else -> {}
                }
            }
        } catch (e: Exception) {
            // A synchronous exception, for example from requireActivity when the fragment is
            // detached, gets the generic error dialog. It is also reported to Crashlytics and
            // logged.
            showErrorDialog(messageId = R.string.cardinal_error_error, arg = e.message) { goBackToTicketSelection() }
            Firebase.crashlytics.recordException(e)
            CustomApplication.logger.e(e.message ?: "Exception", e)
        }
    }

    private fun onInstallmentClicked() {
        // show may return null, in which case no selection handler is attached.
        InstallmentOptionsFragment.show(childFragmentManager, eventCheckout.installmentList)?.let { dialog ->
            dialog.setAction { onInstallmentSelected(it) }
        }
    }

    override fun goToPaymentOrderVerify(orderResult: PaymentOrderResult) {
        val action = PaymentRegisteredCardFragmentDirections.actionPaymentRegisteredCardScreenToPaymentOrderVerifyScreen(
            orderResult,
            selectedCard.last_digits,
            selectedCard.flag,
            presenter.selectedInstallment.description,
        )
        // Navigation is posted to the UI thread because this method is invoked from presenter
        // callbacks.
        activity?.runOnUiThread {
            findNavController().navigate(action)
        }
    }

    override fun setVisibility(visibility: Int) {
        binding.floatingButton.visibility = visibility
        binding.cardContainer.visibility = visibility
        binding.cvvInput.visibility = visibility
        binding.installmentInput.visibility = visibility
    }

    override fun setCardInfo(card: UserCardResult) {
        // The flag picks the drawable by name, for example "visa" gives ic_card_flag_visa_white.
        // getIdentifier returns 0 when no drawable has that name.
        val img = "ic_card_flag_${card.flag}_white"
        binding.cardHolderName.setText(card.holder_name)
        binding.cardNumber.setText(resources.getString(R.string.credit_card_number, card.last_digits))
        binding.cardFlagLogo.setImageResource(resources.getIdentifier(img, "drawable", requireContext().packageName))
    }

    override fun setInstallmentInfo(installment: Installment) {
        binding.installmentInput.setText(installment.description)
    }

    override fun clearCvv() {
        binding.cvvInput.setText(null)
    }

    override fun showPaymentSuccessView(orderResult: PaymentOrderResult) {
        findNavController().safeNavigate(PaymentRegisteredCardFragmentDirections.actionPaymentRegisteredCardScreenToPaymentSuccessScreen(
            orderResult,
            selectedCard.last_digits,
            selectedCard.flag,
            presenter.selectedInstallment.description
        ))
    }

    override fun showPaymentUnderAnalysisView(autoReviewUrl: String?) {
        findNavController().safeNavigate(PaymentRegisteredCardFragmentDirections.actionPaymentRegisteredCardScreenToPaymentUnderAnalysisScreen(autoReviewUrl))
    }

    override fun showError(errorId: Int) {
        // Assumes the host activity is a MainActivity; the cast throws otherwise.
        DialogUtils.showMessage(activity as MainActivity, resources.getString(errorId))
    }

    @Subscribe
    fun onEvent(orderResult: PaymentOrderResult) {
        // Stored on the presenter before either branch runs.
        presenter.paymentResult = orderResult
        // Only the first transaction's challenge is checked. If one exists, the challenge flow
        // starts and the early return skips onInstantBuyPayment; without one, the purchase goes on
        // directly.
        orderResult.transactions?.firstOrNull()?.challenge?.let {
            startCardinalCca(it.raw, it.transactionId)
            return
        }
        presenter.onInstantBuyPayment()
    }

    @Subscribe
    fun onEvent(orderVerifyResult: OrderVerifyResult) {
        presenter.orderVerifyResponse(orderVerifyResult)
    }

    @Subscribe
    fun onEvent(transactionData: CardinalTransactionData) {
        initCardinalService(transactionData)
    }

    @Subscribe
    fun onEvent(validate3dsResponse: Validate3dsResponse) {
        presenter.onInstantBuyPayment()
    }

    private fun onInstallmentSelected(installment: Installment) {
        // Only the text before the first "(" is shown, so "3x 10.00 (no interest)" becomes "3x
        // 10.00 " with its trailing space. The full installment object is still stored for the
        // later screens.
        binding.installmentInput.setText(installment.description.split("(").first())
        presenter.selectedInstallment = installment
    }

    private fun goBackToTicketSelection() {
        // Pops back to the order review screen without removing it, then dispatches a back press,
        // which goes one step past that screen.
        findNavController().popBackStack(R.id.orderReviewScreen, false)
        activity?.onBackPressedDispatcher?.onBackPressed()
    }
}
