/*
 * Builds the navigation action from the Pix payment wallet screen to the Pix success screen,
 * carrying the QR code, order value, optional image URL and installment flag as arguments.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import com.jalneno.R

class PaymentPixFragmentDirections private constructor() {
    /**
     * Private, so callers can get it only through the companion factory, which returns it typed as
     * NavDirections.
     */
    private data class ActionPaymentWalletScreenToPaymentPixSuccessScreen(
        val qrCode: String,
        val orderValue: String,
        val pixUrl: String? = null,
        val hasInstallments: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.action_paymentWalletScreen_to_paymentPixSuccessScreen

        /**
         * Builds a fresh Bundle on every read; a null pixUrl is still stored under its key.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            result.putString("qrCode", this.qrCode)
            result.putString("orderValue", this.orderValue)
            result.putString("pixUrl", this.pixUrl)
            result.putBoolean("hasInstallments", this.hasInstallments)
            return result
        }
    }

    companion object {
        fun actionPaymentWalletScreenToPaymentPixSuccessScreen(
            qrCode: String,
            orderValue: String,
            pixUrl: String? = null,
            hasInstallments: Boolean = false
        ): NavDirections =
        ActionPaymentWalletScreenToPaymentPixSuccessScreen(qrCode, orderValue, pixUrl, hasInstallments)
    }
}
