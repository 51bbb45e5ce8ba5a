/*
 * Shows the confirmation screen after a completed payment, for either a store order or an event
 * ticket purchase, as decided by the checkout view model's isStore flag. onCreate fills the
 * payment section (card, free or wallet) and then the order section (order number, title,
 * purchased items and, for store orders, shipping). For wallet payments it requests the balance
 * and fills in the remaining amount when a WalletBalanceResponse.Result arrives through EventBus.
 * Back presses and taps on the order details both hand control to
 * MainActivity.onPurchaseConcluded.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import androidx.activity.addCallback
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import com.data.interactor.PaymentInteractor
import com.data.model.store.server.StoreGetOrderResponse
import com.data.model.tickets.server.WalletBalanceResponse
import com.jalneno.R
import com.jalneno.databinding.FragmentPaymentSuccessBinding
import com.jalneno.extensions.formatBRL
import com.jalneno.extensions.visible
import com.jalneno.presenter.PaymentType
import com.jalneno.ui.activity.MainActivity
import com.jalneno.ui.adapter.PurchasedProductsListAdapter
import com.jalneno.ui.adapter.PurchasedTicketsListAdapter
import com.jalneno.util.PaymentsUtil
import com.jalneno.viewmodel.CheckoutViewModel
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

class PaymentSuccessFragment: BaseFragment<FragmentPaymentSuccessBinding>() {

    @Inject
    lateinit var interactor: PaymentInteractor

    /**
     * The lazy vals are read only on the branch that needs them, so the store flow never reads
     * eventCheckout and the ticket flow never casts storeOrderResult.
     */
    private val eventCheckout by lazy {
        model.eventCheckout.value!!
    }

    private val orderResult by lazy {
        args.orderResult
    }

    private val storeOrder by lazy {
        args.storeOrderResult as StoreGetOrderResponse.StoreOrder
    }

    private val isStore by lazy {
        model.isStore()
    }

    private val args: PaymentSuccessFragmentArgs by navArgs()

    /**
     * Scoped to the checkout navigation graph, so this is the same view model instance the earlier
     * checkout screens filled.
     */
    private val model: CheckoutViewModel by navGraphViewModels(R.id.checkout)

    /**
     * Each setter writes into binding views, so the screen content is set once, when the fragment
     * is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setPaymentData()
        setOrderData()
        setOnBackPressed()
    }

    private fun setPaymentData() {
        if (isStore) {
            args.cardBrand?.let { cardBrand ->
                binding.cardBrandLogo.setImageResource(
                    PaymentsUtil.getCardImageResourceId(
                        cardBrand,
                        "white",
                        activity as MainActivity
                    )
                )
            }
            binding.cardNumber.text = args.cardLastDigits
            // The installment description is read as a one-based number: "3" selects list index 2,
            // and null falls back to index 0. Only the text before the first "(" is shown; without
            // a "(" the whole description is kept.
            binding.installmentInfo.text =
                model.storeInstallmentList.value!![(args.installmentDescription?.toInt() ?: 1) - 1].description.substringBefore("(")
            binding.cardContainer.visible()
            return
        }

        // Ticket purchases are checked for free, then wallet, and any other payment type is shown
        // as a card payment.
        if (orderResult?.paymentType == PaymentType.FREE) {
            binding.freeContainer.visible()
        } else if (orderResult?.paymentType == PaymentType.WALLET) {
            // The wallet shows the amount spent right away, while the balance left after payment
            // is filled in later by onEvent.
            binding.walletSpentValue.text = eventCheckout.amount.formatBRL()
            // What is left is the server's balance after the payment, to the cent.
            interactor.fetchWalletBalance()
            binding.blackCoinContainer.visible()
        } else {
            args.cardBrand?.let { cardBrand ->
                binding.cardBrandLogo.setImageResource(
                    PaymentsUtil.getCardImageResourceId(
                        cardBrand,
                        "white",
                        activity as MainActivity
                    )
                )
            }
            // Unlike the store branch, the last digits are wrapped in the credit_card_number
            // string resource here.
            binding.cardNumber.text =
                resources.getString(R.string.credit_card_number, args.cardLastDigits)
            // Here the installment text is shown as passed in, without a lookup in the installment
            // list.
            binding.installmentInfo.text = args.installmentDescription
            binding.cardContainer.visible()
        }
    }

    private fun setOrderData() {
        if (isStore) {
            binding.orderNumber.text = resources.getString(R.string.order_number_bold, model.storeOrderId.toString())
            binding.purchaseDetailEventTitle.text = storeOrder.storeInfo?.name
            binding.purchasedTicketsRecycler.adapter = storeOrder.products?.let { PurchasedProductsListAdapter(it) }

            setupShippingDetails()

            return
        }

        binding.orderNumber.text =
            resources.getString(R.string.order_number_bold, orderResult?.orderId.toString())
        binding.purchaseDetailEventTitle.text = eventCheckout.event.name
        binding.purchasedTicketsRecycler.adapter = PurchasedTicketsListAdapter(eventCheckout.tickets)
    }

    override fun setListeners() {
        binding.orderDetailsContainer.setOnClickListener { onPurchasedTicketsClicked() }
        binding.purchasedTicketsRecycler.setOnClickListener {
            onPurchasedTicketsClicked()
        }
    }

    override fun getViewBinding() =
        FragmentPaymentSuccessBinding.inflate(layoutInflater)

    private fun setOnBackPressed() {
        // Registered with this fragment as lifecycle owner, so the callback is removed when the
        // fragment is destroyed. Back concludes the purchase through MainActivity instead of
        // returning to the checkout screens.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            (activity as? MainActivity)?.onPurchaseConcluded(this@PaymentSuccessFragment)
        }
    }

    private fun setupShippingDetails() {
        binding.apply {
            // There is no else branch, so an unmatched shipping code leaves the title, description
            // and logo as inflated, but the containers below are still shown.
            when(storeOrder.shippingCode) {
                "pickup.pickup" -> {
                    // Pickup orders show the store address and office hours, separated by a blank
                    // line, instead of the customer's shipping address.
                    val extraInfos = "${storeOrder.configPickupAddress}\n\n${storeOrder.configPickupOfficeHours}"

                    shippingTitle.text = getString(R.string.store_pick_up)
                    shippingDescription.text = extraInfos
                    shippingLogo.setImageResource(R.drawable.ic_pick_up)
                }
                "correios.04510" -> {
                    shippingTitle.text = getString(R.string.pac)
                    shippingDescription.text = storeOrder.shippingAddress
                    shippingLogo.setImageResource(R.drawable.ic_correios)
                }
                "correios.04014" -> {
                    shippingTitle.text = getString(R.string.sedex)
                    shippingDescription.text = storeOrder.shippingAddress
                    shippingLogo.setImageResource(R.drawable.ic_correios)
                }
                "flat.flat" -> {
                    shippingTitle.text = getString(R.string.loggi)
                    shippingDescription.text = storeOrder.shippingAddress
                    shippingLogo.setImageResource(R.drawable.ic_loggi)
                }
            }

            shippingDetails.visible()
            shippingContainer.visible()
        }
    }

    @Subscribe
    fun onEvent(wallet: WalletBalanceResponse.Result) {
        // Receives the balance requested in setPaymentData and shows it as the amount left after
        // the wallet payment.
        binding.afterPayBalanceValue.text = wallet.balance.formatBRL()
    }

    private fun onPurchasedTicketsClicked() {
        (activity as? MainActivity)?.onPurchaseConcluded(this, bottomNavId = R.id.orders)
    }

}
