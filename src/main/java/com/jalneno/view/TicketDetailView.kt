/*
 * Contract for a ticket detail screen: a loading state, marking a position as transferred back,
 * and opening a web view on a URL.
 */
package com.jalneno.view

interface TicketDetailView {
    fun showLoading()
    fun hideLoading()
    fun setViewAsTransferredBack(position: Int)
    fun startAnalysisWebView(url: String)
}
