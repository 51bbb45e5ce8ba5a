/*
 * Fetches the user's wallet transactions and shows either an empty-state layout or the list.
 */
package com.jalneno.presenter

import com.data.interactor.ProfileInteractor
import com.data.model.tickets.server.WalletTransaction
import com.jalneno.view.WalletHistoryView
import javax.inject.Inject

class WalletHistoryPresenter @Inject constructor(private val interactor: ProfileInteractor) {

    private lateinit var view: WalletHistoryView

    fun takeView(view: WalletHistoryView) {
        this.view = view
    }

    fun fetchHistory() {
        view.showLoading()
        interactor.fetchWalletHistory()
    }

    fun onHistoryFetched(transactions: List<WalletTransaction>) {
        // An empty list hides loading and shows the no-transactions layout. Otherwise the
        // transactions go to the history adapter.
        if (transactions.isEmpty()) {
            view.hideLoading()
            view.setNoTransactionLayout()
        } else {
            view.initHistoryAdapter(transactions)
        }
    }
}
