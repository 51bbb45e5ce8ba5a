/*
 * Lets the user type a deposit amount, shows the wallet balance passed in through navigation
 * arguments, and starts a deposit. The amount field reformats itself on each edit and enables
 * Continue only inside a fixed range. Continue asks the presenter for the user's addresses. When a
 * UserListAddressResponse event arrives, the first address id opens the payment-method sheet, and
 * the choice there becomes a WalletDepositParams for the presenter. A PaymentOrderResponse event
 * goes back to the presenter, and the two goTo methods open the billet or Pix screen.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.PopupMenu
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.data.model.tickets.PaymentOrderResult
import com.data.model.tickets.server.PaymentOrderResponse
import com.data.model.tickets.server.UserListAddressResponse
import com.data.model.tickets.server.WalletDepositParams
import com.data.util.CommonsUtils
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.jalneno.CustomApplication
import com.jalneno.R
import com.jalneno.databinding.FragmentWalletDepositBinding
import com.jalneno.extensions.gone
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.PaymentType
import com.jalneno.presenter.WalletDepositPresenter
import com.jalneno.ui.activity.MainActivity
import com.jalneno.util.Mask
import com.jalneno.view.WalletDepositView
import org.greenrobot.eventbus.Subscribe
import java.text.NumberFormat
import javax.inject.Inject

class WalletDepositFragment : BaseFragment<FragmentWalletDepositBinding>(), WalletDepositView {
    @Inject lateinit var presenter: WalletDepositPresenter

    private val args by navArgs<WalletDepositFragmentArgs>()

    /**
     * Shown as received and passed on unchanged to the history screen; this fragment never parses
     * it.
     */
    private val walletBalance by lazy { args.walletBalance }

    /**
     * Starts true because the amount is shown on open; each tap on the balance title flips it.
     */
    private var isBlackCoinBalanceVisible = true

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Gives the presenter this fragment as its WalletDepositView, through which it can reach
        // showError and the goTo methods.
        presenter.takeView(this)

        setBalance(walletBalance)
    }

    override fun setListeners() {
        binding.floatingButton.setOnClickListener {
            onContinueClicked()
        }

        binding.balanceTitle.setOnClickListener {
            onRevealBalanceClicked()
        }

        binding.buttonMore.setOnClickListener {
            onWalletMoreClicked()
        }

        binding.value.apply {
            // Holds the last text this watcher wrote itself, so the watcher can tell its own
            // setText apart from a user edit.
            var current = ""
            addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int,
                    ) {}

                    override fun onTextChanged(
                        textChanged: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int,
                    ) {
                        try {
                            // Leaves only digits, so the text "R$ 50,001" (a 1 typed after 50,00)
                            // becomes "50001".
                            val strAmount =
                                textChanged.toString()
                                    .replace(Regex("[R\$,. \n]"), "").trim()
                            var continueEnabled = false
                            // The setText below calls this method again with the same text. That
                            // nested call skips formatting and reports false, but the outer call
                            // runs continueButtonEnabled afterwards, so the outer result is the
                            // one that stays.
                            if (textChanged.toString() != current) {
                                if (strAmount.isNotEmpty()) {
                                    // The digits are read as cents: "50001" is 50001.0 and is
                                    // formatted as 500.01 in the currency format of
                                    // CommonsUtils.BR_LOCALE.
                                    var amountPriceValue = strAmount.toDouble()
                                    val formatted =
                                        NumberFormat.getCurrencyInstance(CommonsUtils.BR_LOCALE)
                                            .format(amountPriceValue / 100)
                                    current = formatted

                                    this@apply.setText(formatted)
                                    // Keeps the cursor at the end so the next digit is appended
                                    // and shifts the amount by one cent place.
                                    this@apply.setSelection(formatted.length)

                                    // Current Amount in the EditText (5000 ~ 999000)
                                    val min = 5000.0
                                    val max = 999000.0

                                    // Both limits are in cents, 50.00 and 9990.00, and both ends
                                    // are allowed. For example, 5000 enables the button and 4999
                                    // does not.
                                    continueEnabled = min <= amountPriceValue && amountPriceValue <= max
                                }
                            }
                            // An empty field leaves continueEnabled false, so clearing the text
                            // disables the button.
                            continueButtonEnabled(continueEnabled)
                        } catch (exception: Exception) {
                            Firebase.crashlytics.recordException(exception)
                            CustomApplication.logger.e(exception.message ?: "Exception", exception)
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {}
                },
            )

            // The event is forwarded first for normal touch handling. The cursor is then forced to
            // the end, and returning true marks the touch as handled.
            setOnTouchListener { _, event ->
                onTouchEvent(event)
                setSelection(text?.length ?: 0)
                return@setOnTouchListener true
            }
        }
    }

    private fun onWalletMoreClicked() {
        // The listener ignores which item was tapped, so any entry in menu_wallet_more opens the
        // history screen.
        val popup = PopupMenu(activity as MainActivity, binding.buttonMore)
        popup.menuInflater.inflate(R.menu.menu_wallet_more, popup.menu)
        popup.setOnMenuItemClickListener {
            goToWalletHistoryScreen()
            return@setOnMenuItemClickListener true
        }
        popup.show()
    }

    private fun goToWalletHistoryScreen() {
        findNavController().safeNavigate(
            WalletDepositFragmentDirections.actionWalletDepositToWalletHistory(
                walletBalance,
            ),
        )
    }

    private fun onRevealBalanceClicked() {
        if (isBlackCoinBalanceVisible) {
            binding.balanceTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_unhidden,
                0,
            )
            binding.amountShown.gone()
            binding.amountHidden.visible()
            isBlackCoinBalanceVisible = false
        } else {
            binding.balanceTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_hidden,
                0,
            )
            binding.amountShown.visible()
            binding.amountHidden.gone()
            isBlackCoinBalanceVisible = true
        }
    }

    private fun setBalance(balance: String) {
        binding.amountShown.text = balance
    }

    private fun onContinueClicked() {
        // The deposit goes on only when a UserListAddressResponse event reaches onEvent below,
        // which supplies the address id.
        presenter.fetchUserAddresses()
    }

    override fun goToWalletDepositBillet(orderResult: PaymentOrderResult) {
        findNavController().safeNavigate(
            WalletDepositFragmentDirections.actionWalletDepositToWalletBillet(
                orderResult,
            ),
        )
    }

    override fun goToWalletDepositPix(orderResult: PaymentOrderResult) {
        findNavController().safeNavigate(
            WalletDepositFragmentDirections.actionWalletDepositToWalletPix(
                orderResult,
            ),
        )
    }

    private fun doDeposit(addressId: Int) {
        // If show returns null, no callback is set and nothing is deposited. The callback runs
        // when the sheet's button is pressed, so the amount is whatever the field holds at that
        // moment.
        WalletDepositOptionsFragment.show(childFragmentManager)?.setAction { paymentMethod ->
            val value = binding.value.text.toString()
            // Reads the field when the method is chosen. The digits are cents, so 5000 becomes
            // 50.0; an empty field gives 0.0, which the presenter reports.
            val amount = (Mask.unmask(value).toDoubleOrNull() ?: 0.0) * 0.01
            // Any other id, including -1 when no option is checked, ends the callback without a
            // deposit.
            val transactionType =
                when (paymentMethod) {
                    R.id.deposit_billet_option -> PaymentType.BILLET
                    R.id.deposit_pix_option -> PaymentType.PIX
                    else -> return@setAction
                }
            presenter.doWalletDeposit(
                WalletDepositParams(
                    amount,
                    addressId,
                    transactionType,
                ),
            )
        }
    }

    override fun getViewBinding() = FragmentWalletDepositBinding.inflate(layoutInflater)

    override fun showError(error: Int) = showErrorDialog(messageId = error)

    @Subscribe
    fun onEvent(addressesResponse: UserListAddressResponse) {
        // Loading is hidden for both outcomes. An empty list shows no_address_error and stops
        // here.
        hideLoading()
        // If the first address has a null id, nothing more happens, and later addresses are never
        // tried.
        if (addressesResponse.result.size == 0) {
            showErrorDialog(resources.getString(R.string.no_address_error))
            return
        }

        // SEMPRE PEGANDO O 1º ENDEREÇO
        addressesResponse.result.first().id?.let { doDeposit(it) }
    }

    @Subscribe
    fun onEvent(orderResponse: PaymentOrderResponse) {
        // A response without a paymentOrderResult is ignored. Otherwise the presenter decides what
        // follows.
        val result = orderResponse.paymentOrderResult
        if (result != null) {
            presenter.onWalletDeposit(result)
        }
    }
}
