/*
 * Shows the amount and bar code of a boleto (billet) deposit order passed in through navigation
 * arguments, and lets the user copy the bar code to the clipboard or share it as plain text.
 * Copying shows a confirmation header for three seconds through a main-thread Handler, whose
 * pending callback is removed when the view is destroyed. Back press is taken over while the
 * fragment is alive and goes to the profile screen.
 */
package com.jalneno.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.jalneno.databinding.FragmentWalletDepositBilletBinding
import com.jalneno.extensions.formatDecimal
import com.jalneno.extensions.invisible
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.setClipBoard
import com.jalneno.extensions.visible
import com.jalneno.ui.activity.MainActivity

class WalletDepositBilletFragment : BaseFragment<FragmentWalletDepositBilletBinding>() {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Because this is lazy, it may be declared above args; it first reads args when setData runs
     * in onViewCreated.
     */
    private val orderResult by lazy { args.orderResult }
    /**
     * Only the first transaction of the order is used, here and in setData.
     */
    private val barCode by lazy { orderResult.transactions?.first()?.billetBarCode }
    private val args: WalletDepositBilletFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOnBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        destroyBinding()
        // Drops a pending header reset so it cannot run against a view that no longer exists.
        handler.removeCallbacksAndMessages(null)
    }

    override fun setListeners() {
        binding.buttonCopyCode.setOnClickListener { onCopyBarCodeClicked() }
        binding.buttonShare.setOnClickListener { onShareClicked() }
    }

    fun setData() {
        binding.billetValue.text = orderResult.transactions?.first()?.amount?.formatDecimal()
        binding.billetBarcode.text = orderResult.transactions?.first()?.billetBarCode
    }

    private fun onCopyBarCodeClicked() {
        barCode?.let { requireContext().setClipBoard(it) }
        // The title is hidden while its text and background change, then shown again.
        binding.pageTitle.invisible()
        binding.pageTitle.text = resources.getString(com.jalneno.R.string.copied_bar_code)
        binding.pageContainer.background = ContextCompat.getDrawable(activity as MainActivity, com.jalneno.R.color.greenSuccess)
        binding.pageTitle.visible()
        // After 3000 ms the header goes back to the billet-data title and gray background; tapping
        // again within that time queues another reset.
        handler.postDelayed({
            binding.pageTitle.invisible()
            binding.pageTitle.text = resources.getString(com.jalneno.R.string.billet_data)
            binding.pageContainer.background =
                ContextCompat.getDrawable(activity as MainActivity, com.jalneno.R.color.headerGray)
            binding.pageTitle.visible()
        }, 3000)
    }

    private fun onShareClicked() {
        Intent().also {
            it.action = Intent.ACTION_SEND
            it.putExtra(Intent.EXTRA_TEXT, barCode)
            it.type = "text/plain"
            startActivity(Intent.createChooser(it, "Compartilhar para:"))
        }
    }

    private fun setOnBackPressed() {
        // The callback is bound to this fragment's lifecycle, so it stops handling back presses
        // once the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            val direction = WalletDepositBilletFragmentDirections.actionWalletBilletToProfileScreen()
            findNavController().safeNavigate(direction)
        }
    }

    override fun getViewBinding() = FragmentWalletDepositBilletBinding.inflate(layoutInflater)
}
