/*
 * Collects a new credit card for a checkout and starts payment through a presenter, for either an
 * event ticket order or a store order, as chosen by the checkout view model shared across the
 * checkout nav graph. Input fields get masks and error-clearing watchers, and the card number
 * watcher re-masks by detected brand and keeps the flag spinner in step, whose first entry is a
 * placeholder. Pay validates every field, then takes the store, 3-D Secure device verification or
 * plain payment path. Results arrive as EventBus events whose handlers run the Cardinal setup and
 * challenge steps and hand back to the presenter, which calls the view methods that navigate away.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalActionCode
import com.cardinalcommerce.cardinalmobilesdk.models.ValidateResponse
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalInitService
import com.data.model.store.server.StoreGetOrderResponse
import com.data.model.store.server.StorePaymentCreditResponse
import com.data.model.tickets.CardinalTransactionData
import com.data.model.tickets.Installment
import com.data.model.tickets.OrderVerifyResult
import com.data.model.tickets.PaymentOrderResult
import com.data.model.tickets.server.Validate3dsResponse
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.jalneno.CustomApplication
import com.jalneno.R
import com.jalneno.databinding.FragmentPaymentNewCardBinding
import com.jalneno.extensions.canDeviceUseTapPayment
import com.jalneno.extensions.formatBRL
import com.jalneno.extensions.gone
import com.jalneno.extensions.safeNavigate
import com.jalneno.presenter.PaymentNewCardPresenter
import com.jalneno.ui.activity.MainActivity
import com.jalneno.util.DialogUtils
import com.jalneno.util.Mask
import com.jalneno.util.PaymentsUtil
import com.jalneno.util.TextUtil
import com.jalneno.view.PaymentNewCardView
import com.jalneno.viewmodel.CheckoutViewModel
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

class PaymentNewCardFragment :
    BaseFragment<FragmentPaymentNewCardBinding>(),
    PaymentNewCardView,
    AdapterView.OnItemSelectedListener {
    /**
     * In each mask '#' is a slot for one typed character and any other character is copied as a
     * literal separator; the number watcher below walks the card masks this way. The card masks
     * hold 17 (default), 15 (amex) and 14 (diners) slots.
     */
    object NewCardsMasks {
        const val CPF_MASK = "###.###.###-##"
        const val DINERS_CREDIT_CARD_MASK = "####-######-####"
        const val DEFAULT_CREDIT_CARD_MASK = "####-####-####-#####"
        const val AMEX_CREDIT_CARD_MASK = "####-######-#####"
        const val VALIDITY_MASK = "##/##"
    }

    @Inject
    lateinit var presenter: PaymentNewCardPresenter

    /**
     * Scoped to the checkout nav graph, so every checkout screen shares this instance and its
     * amounts, order ids and installments.
     */
    private val checkoutViewModel: CheckoutViewModel by
        navGraphViewModels(R.id.checkout)

    /**
     * Throws on first access if the view model has no checkout event yet; lazy keeps it from being
     * read on the store path unless something needs it.
     */
    private val eventCheckout by lazy { checkoutViewModel.eventCheckout.value!! }
    private val isStore by lazy { checkoutViewModel.isStore() }

    /**
     * Flag names with the placeholder at index 0, so a spinner position is one more than the
     * matching index in presenter.cardFlags; the number watcher reads it, so it must be set before
     * the first number edit.
     */
    private lateinit var spinnerItems: MutableList<String?>
    /**
     * Holds the mask watchers and the number watcher so onDestroyView can detach them from the
     * three fields they were added to.
     */
    private val textWatchers = mutableListOf<TextWatcher>()
    private lateinit var installmentList: List<Installment>

    override fun getViewBinding() = FragmentPaymentNewCardBinding.inflate(layoutInflater)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.takeView(this)

        setupLayout()

        initInstallment()
        initSpinnerCardFlag()
    }

    private fun initInstallment() {
        // Store installments win when present; otherwise the event's list is used. Either list
        // must be non-empty, because first() throws on an empty list.
        installmentList = checkoutViewModel.storeInstallmentList.value ?: eventCheckout.installmentList
        presenter.selectedInstallment = installmentList.first()
        binding.installmentFieldInput.setText(installmentList.first().description)
    }

    private fun setupLayout() {
        // Store orders hide the save-card option and show the store order value; the tap payment
        // entry is only shown for events whose option allows it and on a device that supports it.
        if (isStore) {
            binding.saveCardCheckbox.gone()
            binding.totalValue.text =
                resources.getString(R.string.order_total_value, checkoutViewModel.storeOrderValue.formatBRL())
        } else {
            binding.totalValue.text =
                resources.getString(R.string.order_total_value, eventCheckout.amount.formatBRL())
            binding.payWithTapContainer.isVisible =
                context.canDeviceUseTapPayment() && eventCheckout.eventOption.paymentTap == true
        }
    }

    override fun setListeners() {
        binding.floatingButton.setOnClickListener {
            onPayClicked()
        }

        // Each mask watcher is appended and then attached via last(), so the list order matches
        // attachment order.
        textWatchers.add(Mask.insert(NewCardsMasks.CPF_MASK, binding.holderCpfFieldInput))
        binding.holderCpfFieldInput.addTextChangedListener(textWatchers.last())

        textWatchers.add(Mask.insert(NewCardsMasks.VALIDITY_MASK, binding.validityFieldInput))
        binding.validityFieldInput.addTextChangedListener(textWatchers.last())

        binding.validityFieldInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                binding.validityFieldContainer.error = null
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        binding.cvvFieldInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                binding.cvvFieldContainer.error = null
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        binding.holderNameFieldInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                binding.holderNameFieldContainer.error = null
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        binding.holderCpfFieldInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                binding.holderCpfFieldContainer.error = null
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        binding.installmentFieldInput.setOnClickListener {
            onInstallmentClicked()
        }

        binding.payWithTapContainer.setOnClickListener {
            CustomApplication.logger.i("tap_credit_method_clicked",
                attributes = mapOf("isStore" to isStore.toString()))
            goToPaymentTap()
        }

        // Choosing owner fills the CPF from the logged-in user and locks the field; choosing
        // not-owner clears and unlocks it. Both mark the group as answered, which isValidFields
        // checks through the presenter.
        binding.radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.is_owner -> {
                    binding.holderCpfFieldInput.setText(CustomApplication.application.user?.cpf)
                    binding.holderCpfFieldInput.isEnabled = false
                    presenter.owner = true
                    presenter.radioGroupSelected = true
                }

                R.id.is_not_owner -> {
                    binding.holderCpfFieldInput.text = null
                    binding.holderCpfFieldInput.isEnabled = true
                    presenter.owner = false
                    presenter.radioGroupSelected = true
                }
            }
        }

        // Unmasked text seen at the previous pass; masking is reapplied only when the input got
        // longer than this, so deleting characters, separators included, is left as typed.
        var lastInput = ""
        // Set while the watcher itself rewrites the field, so that change is not masked again
        var isUpdating = false
        binding.numberFieldInput.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                binding.numberFieldContainer.error = null

                // Brand detection runs on the raw field text; a null result means no brand matched
                // and resets the spinner to the placeholder.
                val creditCard = PaymentsUtil.getCardTypeForNumber(text.toString())

                val unmaskedNumber = Mask.unmask(text.toString())
                val mask = when (creditCard?.cardBrandCode) {
                    "amex" -> NewCardsMasks.AMEX_CREDIT_CARD_MASK
                    "dinersclub" -> NewCardsMasks.DINERS_CREDIT_CARD_MASK
                    else -> NewCardsMasks.DEFAULT_CREDIT_CARD_MASK
                }

                // setText below re-enters this callback at once; this pass only records the new
                // text as lastInput and clears the flag, so the field is not masked twice or
                // looped forever.
                if (isUpdating) {
                    lastInput = unmaskedNumber
                    isUpdating = false
                    return
                }

                // Copies unmasked characters into the mask's '#' slots in order. When the input
                // runs out, indexing throws, which is logged and ends the loop, so the result
                // stops after the last placed character plus any separators before it: unmasked
                // text 1234 against the default mask yields 1234-.
                val maskedNumber = if (unmaskedNumber.length > lastInput.length) {
                    var value = ""
                    var i = 0
                    for (m in mask) {
                        if (m != '#') {
                            value += m
                        } else {
                            try {
                                value += unmaskedNumber[i]
                            } catch (e: Exception) {
                                Firebase.crashlytics.recordException(e)
                                CustomApplication.logger.e(e.message ?: "Exception", e)
                                break
                            }
                            i++
                        }
                    }
                    value
                } else {
                    text.toString()
                }

                // Set before setText so the re-entrant call is recognised; the cursor is then
                // moved to the end of the rewritten text.
                isUpdating = true
                binding.numberFieldInput.setText(maskedNumber)
                binding.numberFieldInput.setSelection(maskedNumber.length)

                if (creditCard == null) {
                    binding.flagField.setSelection(0)
                    presenter.setSelectedCardFlag(null)
                } else {
                    // indexOf searches the list that includes the placeholder, so the position
                    // already carries the +1 offset that onItemSelected removes.
                    val index = spinnerItems.indexOf(creditCard.name)
                    binding.flagField.setSelection(index)
                }
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
        }.also(textWatchers::add))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Every stored watcher is removed from each of the three fields; removing a watcher that a
        // field does not hold has no effect.
        listOf(
            binding.holderCpfFieldInput,
            binding.validityFieldInput,
            binding.numberFieldInput
        ).forEach { view -> textWatchers.forEach(view::removeTextChangedListener) }
    }

    private fun onInstallmentClicked() {
        InstallmentOptionsFragment.show(childFragmentManager, installmentList)
            ?.setAction { onInstallmentSelected(it) }
    }

    private fun onPayClicked() {
        // Nothing is sent unless every check passes; the error messages are shown by
        // isValidFields.
        if (!isValidFields()) return

        // Splits MM/YY at the slash; index 1 requires a slash in the text.
        val expiryDate = binding.validityFieldInput.text.toString().split("/".toRegex())
        val expiryMonth = expiryDate[0]
        val expiryYear = expiryDate[1]

        if (isStore) {
            presenter.doStorePayment(
                binding.numberFieldInput.text.toString(),
                binding.holderNameFieldInput.text.toString(),
                binding.holderCpfFieldInput.text.toString(),
                expiryMonth,
                expiryYear,
                binding.cvvFieldInput.text.toString(),
                checkoutViewModel.storeOrderId
            )
        } else {
            // The 3-D Secure path sends only the number and the expiry with the year widened, e.g.
            // 12/27 becomes 12/2027; the rest of the payment is sent later from onSetupCompleted
            // once the Cardinal setup finishes.
            if (eventCheckout.eventOption.paymentCredit3ds == true) {
                presenter.doDeviceVerification(
                    binding.numberFieldInput.text.toString(),
                    binding.validityFieldInput.text.toString().replaceRange(3, 3, "20")
                )
            } else {
                // addressId is asserted non-null here; coupon and seats token may be null.
                presenter.doPayment(
                    binding.numberFieldInput.text.toString(),
                    binding.holderNameFieldInput.text.toString(),
                    binding.holderCpfFieldInput.text.toString(),
                    expiryMonth,
                    expiryYear,
                    binding.saveCardCheckbox.isChecked,
                    binding.cvvFieldInput.text.toString(),
                    eventCheckout.eventId,
                    checkoutViewModel.addressId.value!!,
                    checkoutViewModel.couponCode.value,
                    checkoutViewModel.seatsToken.value,
                    eventCheckout.questionsAnswers
                )
            }
        }
    }

    private fun isValidFields(): Boolean {
        // Every check runs without stopping at the first failure, so all invalid fields show their
        // errors in one pass, and both dialogs may appear.
        var isValid = true

        if (!PaymentsUtil.isCardHolderValid(binding.holderNameFieldInput.text.toString())) {
            binding.holderNameFieldContainer.error =
                resources.getString(R.string.credit_card_holder_name_error)
            isValid = false
        }

        if (!TextUtil.checkCPF(binding.holderCpfFieldInput.text.toString())) {
            binding.holderCpfFieldContainer.error =
                resources.getString(R.string.invalid_cpf_error)
            isValid = false
        }

        if (!PaymentsUtil.isCardExpiryValid(binding.validityFieldInput.text.toString())) {
            binding.validityFieldContainer.error =
                resources.getString(R.string.empty_credit_card_validity_error)
            isValid = false
        }

        if (!PaymentsUtil.isCardNumberValid(binding.numberFieldInput.text.toString())) {
            binding.numberFieldContainer.error =
                resources.getString(R.string.invalid_credit_card_number_error)
            isValid = false
        }

        if (!PaymentsUtil.isCardCvvValid(
                binding.cvvFieldInput.text.toString(),
                binding.numberFieldInput.text.toString()
            )
        ) {
            binding.cvvFieldContainer.error =
                resources.getString(R.string.empty_credit_card_cvv_error)
            isValid = false
        }

        if (!presenter.ownerRadioGroupSelected()) {
            showError(R.string.owner_checked_error)
            isValid = false
        }

        if (!presenter.cardFlagSelected()) {
            showError(R.string.select_card_flag)
            isValid = false
        }

        return isValid
    }

    private fun initSpinnerCardFlag() {
        // Built from the presenter's flags with a placeholder prepended, which keeps spinner
        // positions one ahead of presenter indices.
        spinnerItems = presenter.cardFlags.map { it.name }.toMutableList()
        spinnerItems.add(0, "Selecione a bandeira")
        binding.flagField.adapter = object : ArrayAdapter<String?>(
            requireActivity(),
            android.R.layout.simple_spinner_dropdown_item,
            spinnerItems
        ) {}
        binding.flagField.onItemSelectedListener = this
    }

    /**
     * Updates the shown total to the chosen installment's amount and stores the choice for the
     * payment and success screens.
     */
    private fun onInstallmentSelected(installment: Installment) {
        binding.installmentFieldInput.setText(installment.description)
        binding.totalValue.text =
            getString(R.string.order_total_value, installment.amount?.formatBRL())

        presenter.selectedInstallment = installment
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 is the placeholder and is ignored; any other position maps back to the
        // presenter's flag index, e.g. position 2 selects flag 1.
        if (position > 0) {
            presenter.setSelectedCardFlag(position - 1)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) = Unit

    override fun showError(errorId: Int) {
        DialogUtils.showMessage(activity as MainActivity, resources.getString(errorId))
    }

    /**
     * Passes the last four characters of the number field, the brand code and the installment text
     * to the success screen.
     */
    override fun showPaymentSuccessView(orderResult: PaymentOrderResult) {
        PaymentNewCardFragmentDirections.actionPaymentNewCardScreenToPaymentSuccessScreen(
            orderResult,
            binding.numberFieldInput.text?.takeLast(4).toString(),
            presenter.selectedCardFlag?.cardBrandCode.toString(),
            presenter.selectedInstallment.description
        ).also(findNavController()::safeNavigate)
    }

    override fun showPaymentUnderAnalysisView(autoReviewUrl: String?) {
        PaymentNewCardFragmentDirections
            .actionPaymentNewCardScreenToPaymentUnderAnalysisScreen(autoReviewUrl)
            .also(findNavController()::safeNavigate)
    }

    private fun goToPaymentTap() {
        PaymentNewCardFragmentDirections.actionPaymentNewCardScreenToPaymentTapScreen()
            .also(findNavController()::safeNavigate)
    }

    /**
     * Store success takes the card, brand and installment from the store payment response instead
     * of the form, and passes no ticket order result.
     */
    override fun goToStorePaymentSuccess(
        storeOrderResult: StorePaymentCreditResponse.Result,
        storeOrder: StoreGetOrderResponse.StoreOrder
    ) {
        PaymentNewCardFragmentDirections.actionPaymentNewCardScreenToPaymentSuccessScreen(
            null,
            storeOrderResult.creditCard,
            storeOrderResult.brand,
            storeOrderResult.installment.toString(),
            storeOrder
        ).also(findNavController()::safeNavigate)
    }

    /**
     * Starts the Cardinal session with the access token from the transaction data. On setup
     * completion it sends the full payment with the transaction's reference id; a validation
     * callback at this stage is shown as an authentication error with its error number.
     */
    private fun initCardinalService(transactionData: CardinalTransactionData) {
        CustomApplication.application.cardinal.init(
            transactionData.accessToken,
            object : CardinalInitService {
                override fun onSetupCompleted(consumerSessionId: String?) {
                    // Reads the form again at callback time, so the fields must still hold what
                    // passed validation.
                    val expiryDate = binding.validityFieldInput.text.toString().split("/".toRegex())
                    val expiryMonth = expiryDate[0]
                    val expiryYear = expiryDate[1]

                    presenter.doPayment(
                        binding.numberFieldInput.text.toString(),
                        binding.holderNameFieldInput.text.toString(),
                        binding.holderCpfFieldInput.text.toString(),
                        expiryMonth,
                        expiryYear,
                        binding.saveCardCheckbox.isChecked,
                        binding.cvvFieldInput.text.toString(),
                        eventCheckout.eventId,
                        checkoutViewModel.addressId.value!!,
                        checkoutViewModel.couponCode.value,
                        checkoutViewModel.seatsToken.value,
                        eventCheckout.questionsAnswers,
                        transactionData.referenceId
                    )
                }

                override fun onValidated(validateResponse: ValidateResponse?, serverJwt: String?) {
                    showErrorDialog(
                        messageId = R.string.cardinal_error_authentication,
                        arg = validateResponse?.errorNumber
                    )
                }
            }
        )
    }

    /**
     * Runs the challenge step with the payload and transaction id from the order's first
     * transaction. Loading is hidden on every response; only SUCCESS continues, passing the
     * processor transaction id to the presenter, while each other known action code shows its own
     * dialog whose action returns to ticket selection. A null or unlisted code does nothing.
     */
    private fun startCardinalCca(payload: String?, transactionId: String?) {
        try {
            CustomApplication.application.cardinal.cca_continue(transactionId, payload, requireActivity()) { _, response, _ ->
                hideLoading()

                when (response?.actionCode) {
                    CardinalActionCode.SUCCESS -> {
                        presenter.onCardinalValidated(
                            processorTransactionId = response.payment.processorTransactionId
                        )
                    }

                    CardinalActionCode.NOACTION -> showErrorDialog(
                        null,
                        R.string.cardinal_error_no_action,
                        action = { goBackToTicketSelection() }
                    )

                    CardinalActionCode.FAILURE -> showErrorDialog(
                        null,
                        R.string.cardinal_error_failure,
                        response.errorNumber,
                        action = { goBackToTicketSelection() }
                    )

                    CardinalActionCode.CANCEL -> showErrorDialog(
                        null,
                        R.string.cardinal_error_cancel,
                        action = { goBackToTicketSelection() }
                    )

                    CardinalActionCode.ERROR -> showErrorDialog(
                        null,
                        R.string.cardinal_error_error,
                        response.errorNumber,
                        action = { goBackToTicketSelection() }
                    )

                    CardinalActionCode.TIMEOUT -> showErrorDialog(
                        null,
                        R.string.cardinal_error_timeout,
                        action = { goBackToTicketSelection() }
                    )

                    else -> {}
                }
            }
        } catch (e: Exception) {
            // An exception while starting the challenge is shown as a Cardinal error with the
            // exception message and also logged.
            showErrorDialog(
                null,
                R.string.cardinal_error_error,
                e.message,
                action = { goBackToTicketSelection() }
            )
            Firebase.crashlytics.recordException(e)
            CustomApplication.logger.e(e.message ?: "Exception", e)
        }
    }

    /**
     * Pops back to the order review screen, keeping it, then dispatches a back press so that
     * screen is left too.
     */
    private fun goBackToTicketSelection() {
        findNavController().popBackStack(R.id.orderReviewScreen, false)
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    /**
     * Navigation is posted to the UI thread and uses navigate directly rather than safeNavigate.
     */
    override fun goToPaymentOrderVerify(orderResult: PaymentOrderResult) {
        PaymentNewCardFragmentDirections.actionPaymentNewCardScreenToPaymentOrderVerifyScreen(
            orderResult,
            binding.numberFieldInput.text?.takeLast(4).toString(),
            presenter.selectedCardFlag?.cardBrandCode.toString(),
            presenter.selectedInstallment.description
        ).also {
            activity?.runOnUiThread {
                findNavController().navigate(it)
            }
        }
    }

    /**
     * Stores the result on the presenter first, so both branches can use it. A challenge on the
     * first transaction starts the Cardinal challenge and defers completion; otherwise the
     * presenter finishes the payment now.
     */
    @Subscribe
    fun onEvent(orderResult: PaymentOrderResult) {
        presenter.paymentResult = orderResult

        orderResult.transactions?.firstOrNull()?.challenge?.let { challenge ->
            startCardinalCca(challenge.raw, challenge.transactionId)
            return
        }

        presenter.onPayment()
    }

    @Subscribe
    fun onEvent(orderVerifyResult: OrderVerifyResult) {
        presenter.orderVerifyResponse(orderVerifyResult)
    }

    /**
     * A response without a result is ignored; otherwise the store order is fetched with the shared
     * store and order ids before success is shown.
     */
    @Subscribe
    fun onEvent(storePaymentCreditResponse: StorePaymentCreditResponse) {
        storePaymentCreditResponse.result?.also { result ->
            presenter.fetchStoreOrder(
                checkoutViewModel.storeId,
                checkoutViewModel.storeOrderId,
                result,
            )
        }
    }

    @Subscribe
    fun onEvent(getOrderResponse: StoreGetOrderResponse) {
        presenter.onStoreOrderFetched(getOrderResponse)
    }

    /**
     * Starts the Cardinal setup that ends in the deferred doPayment call of the 3-D Secure path.
     */
    @Subscribe
    fun onEvent(transactionData: CardinalTransactionData) {
        initCardinalService(transactionData)
    }

    /**
     * The response content is not read; its arrival alone tells the presenter to finish the
     * payment.
     */
    @Subscribe
    fun onEvent(validate3dsResponse: Validate3dsResponse) {
        presenter.onPayment()
    }
}
