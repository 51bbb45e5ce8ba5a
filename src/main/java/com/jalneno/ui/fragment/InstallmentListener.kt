package com.jalneno.ui.fragment

import com.data.model.tickets.EventOrderDetail

/** What an instalment row of an order waiting for payment offers. */
interface InstallmentListener {
    fun onCopyClicked(text: String)
    fun onShareClicked(text: String)
    fun onGenerateInstallmentClicked(installment: EventOrderDetail.OrderInstallment)
}
