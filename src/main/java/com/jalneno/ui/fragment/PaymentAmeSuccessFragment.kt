/*
 * Final AME step. A button opens the deep link passed as a navigation argument with an ACTION_VIEW
 * intent, and an error dialog appears if no installed app can handle it. A back press is caught
 * and reported to MainActivity as a concluded purchase.
 */
package com.jalneno.ui.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.addCallback
import androidx.navigation.fragment.navArgs
import com.jalneno.R
import com.jalneno.databinding.FragmentPaymentAmeSuccessBinding
import com.jalneno.ui.activity.MainActivity

class PaymentAmeSuccessFragment: BaseFragment<FragmentPaymentAmeSuccessBinding>() {

    /**
     * Because it is lazy, args is read only on the first click, well after the arguments are
     * attached.
     */
    private val ameDeepLink by lazy {
        args.ameDeepLink
    }

    private val args: PaymentAmeSuccessFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setOnBackPressed()
    }

    override fun setListeners() {
        binding.floatingButton.setOnClickListener { onPayWithAmeClicked() }
    }

    private fun setOnBackPressed() {
        // This callback is tied to the fragment's lifecycle and replaces the default back
        // navigation. If the host activity is not MainActivity, the back press is consumed and
        // nothing happens.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            (activity as? MainActivity)?.onPurchaseConcluded(this@PaymentAmeSuccessFragment)
        }
    }

    private fun onPayWithAmeClicked() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ameDeepLink)))
        } catch (e: ActivityNotFoundException) {
            showErrorDialog(getString(R.string.no_ame_app_error))
        }
    }

    override fun getViewBinding(): FragmentPaymentAmeSuccessBinding {
        return FragmentPaymentAmeSuccessBinding.inflate(layoutInflater)
    }
}
