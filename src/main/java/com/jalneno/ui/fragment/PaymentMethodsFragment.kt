/*
 * Shows the checkout payment methods for either a store order or an event ticket purchase, and
 * sends the user to the screen for the method they pick. onCreate attaches the view to the
 * presenter and starts a fetch. Results come back through the @Subscribe onEvent handlers, which
 * pass them to the presenter, and the presenter reveals each available method through the
 * set…Visibility callbacks of PaymentMethodsView. State is shared through the nav-graph-scoped
 * CheckoutViewModel, which holds the checkout and collects the store payment code, order id,
 * installments and order value. A store credit card takes a chain of steps: add the order, then
 * fetch installments, then open the new-card screen.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.data.model.store.server.GetOrderValueResponse
import com.data.model.store.server.StoreAddOrderResponse
import com.data.model.store.server.StoreGetCreditInstallmentsResponse
import com.data.model.store.server.StorePaymentOptionsResponse
import com.data.model.tickets.UserCardsAndWallet
import com.data.model.tickets.server.UserCardResult
import com.data.model.tickets.server.WalletBalanceResponse
import com.google.gson.Gson
import com.jalneno.CustomApplication
import com.jalneno.R
import com.jalneno.databinding.FragmentPaymentMethodsBinding
import com.jalneno.extensions.canDeviceUseTapPayment
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.PaymentMethodsPresenter
import com.jalneno.ui.adapter.RegisteredCreditCardListAdapter
import com.jalneno.view.PaymentMethodsView
import com.jalneno.viewmodel.CheckoutViewModel
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

class PaymentMethodsFragment :
    BaseFragment<FragmentPaymentMethodsBinding>(),
    PaymentMethodsView,
    RegisteredCreditCardListAdapter.Listener {

    @Inject
    lateinit var presenter: PaymentMethodsPresenter
    private lateinit var adapter: RegisteredCreditCardListAdapter
    /**
     * The !! throws on first access if the view model holds no event checkout. Because lazy caches
     * the value, later changes to model.eventCheckout are not seen here. The visibility setters
     * check !isStore before they read it.
     */
    private val eventCheckout by lazy { model.eventCheckout.value!! }
    private val storeCheckout by lazy { model.storeCheckout }
    /**
     * Evaluated once, so the flow (store or event) is fixed for the life of this fragment.
     */
    private val isStore by lazy { model.isStore() }
    /**
     * Scoped to the checkout navigation graph, so values saved here can be read by the payment
     * screens this fragment navigates to.
     */
    private val model: CheckoutViewModel by navGraphViewModels(R.id.checkout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is attached before any fetch starts, so presenter callbacks that arrive
        // afterwards have a view to update.
        presenter.takeView(this)
        // Store flow: fetch the order value, then the store's payment options (see the
        // GetOrderValueResponse handler). Event flow: fetch cards and/or wallet.
        if (isStore) {
            getStoreOrderValue()
        } else {
            setPaymentMethods()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Log: Tela de escolha de método de pagamento carregada
        // Atributo: isStore = true/false (loja ou evento)
        CustomApplication.logger.i(
            "payment_methods_screen_loaded",
            attributes = mapOf("isStore" to isStore.toString())
        )
    }

    private fun getStoreOrderValue() {
        presenter.getStoreOrderValue(model.storeCheckout)
    }

    override fun setCreditMethodVisibility(visibility: Int) {
        // The cards title shows only in the event flow, and only when the user has saved cards.
        binding.myCardsTitle.visibility =
            if (!isStore && presenter.userCards.isNotEmpty()) View.VISIBLE else View.GONE
        binding.registeredCardsRecycler.visibility = visibility
        binding.creditCardTitle.visibility = visibility
        binding.newCreditCardContainer.visibility = visibility
    }

    override fun setTapMethodVisibility(visibility: Int) {
        // On devices that cannot use tap payment, the container is left untouched and keeps the
        // visibility set in the layout.
        if (context.canDeviceUseTapPayment()) {
            binding.tapDebitCardContainer.visibility = visibility
        }
    }

    override fun setBilletMethodVisibility(visibility: Int) {
        binding.otherMethodsTitle.visibility = visibility
        binding.billetMethodContainer.visibility = visibility
        // The installment label appears only for events that offer more than one billet
        // installment. For example, a list of 3 entries fills installment_times with 3. The check
        // on isStore comes first, so store checkouts never read eventCheckout.
        if (!isStore && eventCheckout.installmentBilletList.size > 1) {
            binding.billetMethodInstallment.visibility = visibility
            binding.billetMethodDivider.visibility = visibility
            binding.billetMethodInstallment.text =
                resources.getString(
                    R.string.installment_times,
                    eventCheckout.installmentBilletList.size
                )
        }
    }

    override fun setFreeMethodVisibility(visibility: Int) {
        // otherMethodsTitle is shared by several setters, and each call overwrites it, so the
        // title ends up with the value from whichever setter ran last.
        binding.otherMethodsTitle.visibility = visibility
        binding.freeMethodContainer.visibility = visibility
    }

    override fun setAmeMethodVisibility(visibility: Int) {
        binding.otherMethodsTitle.visibility = visibility
        binding.ameMethodContainer.visibility = visibility
    }

    override fun setWalletMethodVisibility(
        visibility: Int,
        afterPayBalance: String,
        balance: String
    ) {
        // balance and afterPayBalance arrive as preformatted strings and are shown as given.
        binding.otherMethodsTitle.visibility = visibility
        binding.walletMethodContainer.visibility = visibility
        binding.walletBalanceValue.text = balance
        binding.walletMethodAfterBalance.text =
            resources.getString(R.string.your_balance_will_be, afterPayBalance)
    }

    override fun setWalletAndPixMethodVisibility(
        visibility: Int,
        pixValue: String,
        balance: String
    ) {
        binding.otherMethodsTitle.visibility = visibility
        binding.walletPlusPixMethodContainer.visibility = visibility
        binding.walletPlusPixBalanceValue.text = balance
        binding.walletPlusPixMethodPixValue.text =
            resources.getString(R.string.generated_pix_value, pixValue)
    }

    override fun setPixMethodVisibility(visibility: Int) {
        binding.otherMethodsTitle.visibility = visibility
        binding.pixMethodContainer.visibility = visibility
        // Works like the billet installment label: shown only for events with more than one Pix
        // installment.
        if (!isStore && eventCheckout.installmentPixList.size > 1) {
            binding.pixMethodInstallment.visibility = visibility
            binding.pixMethodDivider.visibility = visibility
            binding.pixMethodInstallment.text =
                resources.getString(
                    R.string.installment_times,
                    eventCheckout.installmentPixList.size
                )
        }
    }

    override fun setVisible() {
        binding.paymentMethodsContainer.visible()
    }

    private fun initCardsRecycler(cardsList: List<UserCardResult>) {
        // The fragment is passed in as the listener, so a tap on a card reaches
        // onRegisteredCardSelected with that card's list position.
        adapter = RegisteredCreditCardListAdapter(
            cardsList,
            eventCheckout.installmentList.size,
            this
        )
        binding.registeredCardsRecycler.adapter = adapter
    }

    private fun setPaymentMethods() {
        // Only events that accept credit fetch saved cards together with the wallet. Other events
        // fetch the wallet balance alone.
        if (eventCheckout.eventOption.paymentCredit) {
            presenter.fetchCardsAndWallet()
        } else {
            presenter.fetchUserWalletBalance()
        }
    }

    override fun setListeners() {
        binding.billetMethodContainer.setOnClickListener { onBilletMethodClicked() }
        binding.newCreditCardContainer.setOnClickListener { onNewCreditCardMethodClicked() }
        binding.tapDebitCardContainer.setOnClickListener { onTapDebitCardMethodClicked() }
        binding.ameMethodContainer.setOnClickListener { onAmeMethodClicked() }
        binding.freeMethodContainer.setOnClickListener { onFreeMethodClicked() }
        binding.walletMethodContainer.setOnClickListener { onWalletMethodClicked() }
        binding.walletPlusPixMethodContainer.setOnClickListener { onWalletAndPixMethodClicked() }
        binding.pixMethodContainer.setOnClickListener { onPixMethodClicked() }
    }

    private fun onNewCreditCardMethodClicked() {
        // In the store flow nothing navigates here. The order is created first, and navigation
        // happens after its response and the installments response arrive. If no user is logged
        // in, only the payment code is saved.
        if (isStore) {
            setStoreCheckoutPaymentCode("ingresse_credit_card")
            CustomApplication.application.user?.let {
                model.setStoreTicketeiraId(it.id)
                presenter.addStoreOrder(model.storeCheckout)
            }
        } else {
            val action =
                PaymentMethodsFragmentDirections
                    .actionPaymentMethodsScreenToPaymentNewCardScreen()
            findNavController().safeNavigate(action)
        }
    }

    private fun onTapDebitCardMethodClicked() {
        // Log: Usuário selecionou método Tap Debit
        CustomApplication.logger.i(
            "tap_debit_method_clicked",
            attributes = mapOf("isStore" to isStore.toString())
        )
        val action =
            PaymentMethodsFragmentDirections
                .actionPaymentMethodsScreenToPaymentTapScreen(true)
        findNavController().safeNavigate(action)
    }

    private fun onBilletMethodClicked() {
        // The payment code is saved whether the checkout is a store or an event.
        setStoreCheckoutPaymentCode("ingresse_bank_slip")
        val action =
            PaymentMethodsFragmentDirections
                .actionPaymentMethodsScreenToPaymentBilletScreen()
        findNavController().safeNavigate(action)
    }

    private fun onAmeMethodClicked() {
        val action =
            PaymentMethodsFragmentDirections
                .actionPaymentMethodsScreenToPaymentAmeScreen()
        findNavController().safeNavigate(action)
    }

    private fun onFreeMethodClicked() {
        val action =
            PaymentMethodsFragmentDirections
                .actionPaymentMethodsScreenToPaymentFreeScreen()
        findNavController().safeNavigate(action)
    }

    private fun onWalletMethodClicked() {
        val action =
            PaymentMethodsFragmentDirections.actionPaymentMethodsScreenToPaymentWalletScreen(
                presenter.walletBalance.toLong()
            )
        findNavController().safeNavigate(action)
    }

    private fun onWalletAndPixMethodClicked() {
        val action =
            PaymentMethodsFragmentDirections
                .actionPaymentMethodsScreenToPaymentWalletAndPixScreen(
                    presenter.walletBalance.toLong()
                )
        findNavController().safeNavigate(action)
    }

    private fun onPixMethodClicked() {
        setStoreCheckoutPaymentCode("ingresse_pix")
        val action =
            PaymentMethodsFragmentDirections
                .actionPaymentMethodsScreenToPaymentPixScreen()
        findNavController().safeNavigate(action)
    }

    /**
     * Saved in the shared view model so that later store checkout steps can read the chosen code.
     */
    private fun setStoreCheckoutPaymentCode(paymentCode: String) =
        model.saveStorePaymentCode(paymentCode)

    override fun onRegisteredCardSelected(position: Int) {
        // The selected card is sent to the next screen as a JSON string. The position indexes
        // presenter.userCards, which must hold the same list as the adapter. Both are filled from
        // the same cards in the UserCardsAndWallet handler.
        val cardGson = Gson().toJson(presenter.userCards[position])

        val action =
            PaymentMethodsFragmentDirections
                .actionPaymentMethodsScreenToPaymentRegisteredCardScreen(cardGson)
        findNavController().safeNavigate(action)
    }

    override fun getViewBinding(): FragmentPaymentMethodsBinding =
        FragmentPaymentMethodsBinding.inflate(layoutInflater)

    @Subscribe
    fun onEvent(walletBalance: Double) {
        // The wallet balance is stored before the methods are computed, so the wallet setters can
        // read it.
        presenter.onWalletFetched(walletBalance)
        presenter.setTicketPaymentMethods(eventCheckout)
    }

    @Subscribe
    fun onEvent(userCardsAndWallet: UserCardsAndWallet) {
        // Cards and wallet are stored in the presenter before setTicketPaymentMethods runs,
        // because setCreditMethodVisibility reads presenter.userCards. The recycler is built
        // before the credit section is revealed.
        presenter.onCardsFetched(userCardsAndWallet.cards)
        presenter.onWalletFetched(userCardsAndWallet.walletBalance)
        initCardsRecycler(userCardsAndWallet.cards)
        presenter.setTicketPaymentMethods(eventCheckout)
    }

    @Subscribe
    fun onEvent(walletBalance: WalletBalanceResponse.Result) {
        presenter.onWalletFetched(walletBalance.balance)
        presenter.setTicketPaymentMethods(eventCheckout)
    }

    @Subscribe
    fun onEvent(storePaymentOptionsResponse: StorePaymentOptionsResponse) {
        // This is the last step of the store startup chain: the payment options returned for the
        // store decide which method containers appear.
        presenter.setStorePaymentMethods(storePaymentOptionsResponse.paymentOptions)
    }

    @Subscribe
    fun onEvent(storeGetCreditInstallmentsResponse: StoreGetCreditInstallmentsResponse) {
        // Installments are saved only when present. Navigation to the new-card screen happens
        // either way.
        storeGetCreditInstallmentsResponse.installments?.let {
            model.saveStoreInstallmentList(it)
        }
        val action =
            PaymentMethodsFragmentDirections
                .actionPaymentMethodsScreenToPaymentNewCardScreen()
        findNavController().safeNavigate(action)
    }

    @Subscribe
    fun onEvent(storeAddOrderResponse: StoreAddOrderResponse) {
        // Second step of the store credit card chain. If the result or orderId is null, nothing is
        // saved, no installments are fetched and the user stays on this screen.
        storeAddOrderResponse.result?.orderId?.toInt()?.let {
            model.saveStoreOrderId(it)
            presenter.fetchStoreCreditInstallments(model.storeId, it)
        }
    }

    @Subscribe
    fun onEvent(getOrderValueResponse: GetOrderValueResponse) {
        // The order total is saved only when present. The payment options fetch below still runs
        // when it is missing, as long as the store checkout exists.
        getOrderValueResponse.result?.amountTotal?.let {
            model.saveStoreOrderValue(it.toDouble())
        }
        model.storeCheckout.value?.let {
            presenter.fetchStorePaymentsOptions(it.storeId)
        }
    }

}
