/*
 * Contract for a wallet history screen: an untyped list for its adapter or an empty layout, plus
 * loading.
 */
package com.jalneno.view

interface WalletHistoryView {
    fun initHistoryAdapter(walletHistoryList: List<Any>)
    fun setNoTransactionLayout()
    fun showLoading()
    fun hideLoading()
}
