/*
 * Pays a checkout order out of the wallet. On view creation it shows the order amount from the
 * CheckoutViewModel shared across the checkout graph, then asks the presenter for the balance,
 * which arrives as an EventBus WalletBalanceResponse.Result. The floating button sends the order
 * to the presenter. The PaymentOrderResult that comes back on the bus is passed to the presenter
 * through onPayment, and the two show methods navigate to the success screens.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import com.data.model.tickets.PaymentOrderResult
import com.data.model.tickets.server.WalletBalanceResponse
import com.jalneno.R
import com.jalneno.databinding.FragmentPaymentWalletBinding
import com.jalneno.extensions.formatBRL
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.PaymentWalletPresenter
import com.jalneno.view.PaymentWalletView
import com.jalneno.viewmodel.CheckoutViewModel
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

/** Pays an event order from the wallet balance or, with withPix, the balance and the rest by Pix. */
class PaymentWalletFragment : BaseFragment<FragmentPaymentWalletBinding>(), PaymentWalletView {

    @Inject
    lateinit var presenter: PaymentWalletPresenter
    private val args: PaymentWalletFragmentArgs by navArgs()
    /**
     * Scoped to the checkout navigation graph, so this screen reads the same instance that the
     * other destinations in that graph share.
     */
    private val model: CheckoutViewModel by navGraphViewModels(R.id.checkout)
    /**
     * Read on first use in onViewCreated, so eventCheckout must hold a value by then or the !!
     * throws.
     */
    private val eventCheckout by lazy { model.eventCheckout.value!! }

    override fun getViewBinding() = FragmentPaymentWalletBinding.inflate(layoutInflater)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.takeView(this)
        binding.orderValue.text = eventCheckout.amount.formatBRL()
        presenter.fetchWalletBalance()
    }

    /** The balance to the cent, as the server holds it (the argument carries whole reais). */
    @Subscribe
    fun onEvent(wallet: WalletBalanceResponse.Result) {
        binding.walletBalanceValue.text = wallet.balance.formatBRL()
        if (args.withPix) {
            // With withPix the Pix part is the order amount minus the balance, e.g. 100.00 - 30.00
            // gives 70.00.
            binding.pixValue.text = getString(R.string.generated_pix_value, (eventCheckout.amount - wallet.balance).formatBRL())
            binding.pixValue.visible()
        }
    }

    override fun setListeners() {
        binding.floatingButton.setOnClickListener {
            // addressId must be set in the shared model before the tap or the !! throws; the
            // coupon and the seats token go as they are, possibly null.
            presenter.doPayment(args.withPix, eventCheckout.eventId, model.addressId.value!!, model.couponCode.value,
                model.seatsToken.value, eventCheckout.questionsAnswers)
        }
    }

    override fun showPaymentSuccessView(orderResult: PaymentOrderResult) {
        findNavController().safeNavigate(PaymentWalletFragmentDirections
            .actionPaymentWalletScreenToPaymentSuccessScreen(orderResult, walletBalance = args.walletBalance))
    }

    override fun showPaymentPixSuccessView(pixCode: String, amount: Double) {
        findNavController().safeNavigate(PaymentPixFragmentDirections.actionPaymentWalletScreenToPaymentPixSuccessScreen(
            pixCode, amount.formatBRL()))
    }

    @Subscribe
    fun onEvent(orderResult: PaymentOrderResult) {
        presenter.onPayment(orderResult)
    }
}
