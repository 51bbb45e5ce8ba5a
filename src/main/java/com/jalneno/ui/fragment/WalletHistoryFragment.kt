/*
 * Shows the wallet balance passed in navigation arguments and a transaction history list. The view
 * is attached to the presenter and a fetch is requested when the view is created. A
 * WalletHistoryResponse delivered through EventBus is handed back to the presenter. The fragment
 * implements the WalletHistoryView callbacks that either fill the list or show the empty state.
 * Tapping the balance title toggles between the shown and hidden amount.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.data.model.tickets.server.WalletHistoryResponse
import com.jalneno.R
import com.jalneno.databinding.FragmentWalletHistoryBinding
import com.jalneno.extensions.gone
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.WalletHistoryPresenter
import com.jalneno.ui.adapter.WalletHistoryListAdapter
import com.jalneno.ui.decoration.VerticalSpaceItemDecoration
import com.jalneno.view.WalletHistoryView
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

class WalletHistoryFragment : BaseFragment<FragmentWalletHistoryBinding>(), WalletHistoryView {

    @Inject
    lateinit var presenter: WalletHistoryPresenter

    private val args: WalletHistoryFragmentArgs by navArgs()
    private val walletBalance by lazy { args.walletBalance }

    /**
     * When true, amountShown is visible and amountHidden is gone. Each tap on the title flips this
     * flag together with the views.
     */
    private var isBlackCoinBalanceVisible = true

    override fun getViewBinding(): FragmentWalletHistoryBinding {
        return FragmentWalletHistoryBinding.inflate(layoutInflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is attached before the fetch is requested.
        presenter.takeView(this)
        fetchHistory()
        setBalance(walletBalance)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        destroyBinding()
    }

    override fun setListeners() {
        binding.apply {
            balanceTitle.setOnClickListener { onRevealBalanceClicked() }
            buttonDeposit.setOnClickListener { onWalletDepositClicked() }
        }
    }

    private fun onWalletDepositClicked() {
        // Forwards the same balance string to the deposit screen.
        val action = WalletHistoryFragmentDirections.actionWalletHistoryToWalletDeposit(walletBalance)
        findNavController().safeNavigate(action)
    }

    private fun onRevealBalanceClicked() {
        if (isBlackCoinBalanceVisible) {
            // While the amount is hidden, the title shows ic_unhidden. While it is shown, the
            // title shows ic_hidden.
            binding.balanceTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_unhidden, 0)
            binding.amountShown.gone()
            binding.amountHidden.visible()
            isBlackCoinBalanceVisible = false
        } else {
            binding.balanceTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_hidden, 0)
            binding.amountShown.visible()
            binding.amountHidden.gone()
            isBlackCoinBalanceVisible = true
        }
    }

    private fun fetchHistory() {
        presenter.fetchHistory()
    }

    /**
     * The list stays invisible until its adapter is set. Only then is the loading indicator hidden
     * and the list shown.
     */
    override fun initHistoryAdapter(walletHistoryList: List<Any>) {
        val adapter = WalletHistoryListAdapter(walletHistoryList)
        binding.apply {
            val verticalSpaceItemDecoration = VerticalSpaceItemDecoration(30)
            historyList.addItemDecoration(verticalSpaceItemDecoration)
            historyList.adapter = adapter
        }
        hideLoading()
        binding.historyList.visible()
    }

    private fun setBalance(balance: String) {
        binding.amountShown.text = balance
    }

    /**
     * Only reveals the empty-state container. The loading indicator and the list are left as they
     * are.
     */
    override fun setNoTransactionLayout() {
        binding.noTransactionsContainer.visible()
    }

    /**
     * EventBus calls this method for each posted WalletHistoryResponse, on the posting thread by
     * default. Only result.transactions is passed on.
     */
    @Subscribe
    fun onEvent(walletHistoryResponse: WalletHistoryResponse) {
        presenter.onHistoryFetched(walletHistoryResponse.result.transactions)
    }
}
