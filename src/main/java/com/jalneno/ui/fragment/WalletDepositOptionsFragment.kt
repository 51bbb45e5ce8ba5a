/*
 * Shows a bottom sheet where the user picks a deposit payment method from a radio group. The
 * caller opens it with show and then passes a callback to setAction. Pressing the sheet's button
 * hands that callback the checked radio button id and dismisses the sheet.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.jalneno.CustomApplication
import com.jalneno.databinding.FragmentWalletDepositOptionsBinding

class WalletDepositOptionsFragment : BaseBottomSheetFragment<FragmentWalletDepositOptionsBinding>(
    false,
) {
    override fun getViewBinding() = FragmentWalletDepositOptionsBinding.inflate(layoutInflater)

    /**
     * Stays null until setAction is called. Until then, pressing the button only dismisses the
     * sheet.
     */
    private var onOptionSelected: ((Int) -> Unit)? = null

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        binding.floatingButton.setOnClickListener {
            // checkedRadioButtonId is -1 when no option is checked, and that value is still passed
            // on.
            onOptionSelected?.invoke(binding.radioGroup.checkedRadioButtonId)
            dismiss()
        }
    }

    fun setAction(onOptionSelected: ((Int) -> Unit)) {
        this.onOptionSelected = onOptionSelected
    }

    companion object {
        fun show(manager: FragmentManager): WalletDepositOptionsFragment? {
            try {
                // Flushing pending transactions first lets findFragmentByTag see a sheet that was
                // added just before.
                manager.executePendingTransactions()
                val transaction = manager.beginTransaction()
                val previousDialog = manager.findFragmentByTag("WalletDepositOptionsFragment")
                if (previousDialog != null) {
                    // Removes an open sheet with the same tag, so repeated calls leave only the
                    // new one.
                    transaction.remove(previousDialog)
                }
                transaction.addToBackStack(null)

                manager.executePendingTransactions()

                val fragment = WalletDepositOptionsFragment()
                fragment.show(transaction, "WalletDepositOptionsFragment")
                return fragment
            } catch (exception: Exception) {
                Firebase.crashlytics.recordException(exception)
                CustomApplication.logger.e(exception.message ?: "Exception", exception)
            }
            return null
        }
    }
}
