/*
 * Two checkout result screens that take over the back button. Under analysis ends the purchase
 * through MainActivity without the app review, and may offer the review address from the
 * navigation arguments in a web view. Rejected pops back to the payment methods screen.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.jalneno.R
import com.jalneno.databinding.FragmentPaymentRejectedBinding
import com.jalneno.databinding.FragmentPaymentUnderAnalysisBinding
import com.jalneno.extensions.visible
import com.jalneno.ui.activity.GenericWebViewActivity
import com.jalneno.ui.activity.MainActivity

/** The payment awaits a manual review; the user may send documents at the review address. */
class PaymentUnderAnalysisFragment : BaseFragment<FragmentPaymentUnderAnalysisBinding>() {

    private val args: PaymentUnderAnalysisFragmentArgs by navArgs()

    override fun getViewBinding() = FragmentPaymentUnderAnalysisBinding.inflate(layoutInflater)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The review button is shown only when a review address came in the arguments.
        if (args.autoReviewUrl != null) binding.reviewButton.visible()
        // Back ends the purchase instead of going back through checkout; the callback is tied to
        // the view lifecycle, so it is removed with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            (activity as? MainActivity)?.onPurchaseConcluded(this@PaymentUnderAnalysisFragment, runAppReview = false)
        }
    }

    override fun setListeners() {
        binding.reviewButton.setOnClickListener {
            startActivity(GenericWebViewActivity.getActivityIntent(context, args.autoReviewUrl, true))
        }
        // The floating button also ends the purchase, and passes the orders tab to MainActivity.
        binding.floatingButton.setOnClickListener {
            (activity as? MainActivity)?.onPurchaseConcluded(this, runAppReview = false, bottomNavId = R.id.orders)
        }
    }
}

/** The payment was refused: back to choose another way to pay. */
class PaymentRejectedFragment : BaseFragment<FragmentPaymentRejectedBinding>() {

    override fun getViewBinding() = FragmentPaymentRejectedBinding.inflate(layoutInflater)

    override fun setListeners() {
        binding.floatingButton.setOnClickListener { backToPaymentMethods() }
        // Back does the same as the floating button.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { backToPaymentMethods() }
    }

    /**
     * Pops to paymentMethodsScreen and keeps it, since inclusive is false; popBackStack returns
     * false when that screen is not on the back stack.
     */
    private fun backToPaymentMethods() = findNavController().popBackStack(R.id.paymentMethodsScreen, false)
}
