/*
 * Shows a Pix deposit screen for the order result passed in navigation arguments. It draws the
 * first transaction's authentication URL as a QR code and shows that transaction's amount as
 * formatted text. The user can copy the code, which briefly turns the header into a green
 * confirmation, or share it through the system chooser. The back button is intercepted so that it
 * goes to the profile screen. A main-thread handler runs the delayed header restore, and its
 * pending callbacks are cleared in onDestroyView.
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
import com.jalneno.R
import com.jalneno.databinding.FragmentWalletDepositPixBinding
import com.jalneno.extensions.generateQrCode
import com.jalneno.extensions.formatDecimal
import com.jalneno.extensions.invisible
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.setClipBoard
import com.jalneno.extensions.visible
import com.jalneno.ui.activity.MainActivity

class WalletDepositPixFragment : BaseFragment<FragmentWalletDepositPixBinding>() {
    private val args: WalletDepositPixFragmentArgs by navArgs()
    private val orderResult by lazy { args.orderResult }
    /**
     * Only the first transaction is read, and the code is null when transactions is null. Copy,
     * share and the QR image all use this one value.
     */
    private val pixCode by lazy { orderResult.transactions?.first()?.authenticationUrl }
    private val handler = Handler(Looper.getMainLooper())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is registered in onCreate with the fragment as lifecycle owner, so it is
        // only active while the fragment is at least started and is removed when the fragment is
        // destroyed.
        setOnBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        destroyBinding()
        handler.removeCallbacksAndMessages(null)
    }

    override fun getViewBinding(): FragmentWalletDepositPixBinding {
        return FragmentWalletDepositPixBinding.inflate(layoutInflater)
    }

    override fun setListeners() {
        binding.buttonCopyCode.setOnClickListener { onCopyBarCodeClicked() }
        binding.buttonShare.setOnClickListener { onShareClicked() }
    }

    fun setData() {
        binding.apply {
            // When pixCode is null, setImageBitmap receives null and the image stays empty.
            qrcode.setImageBitmap(
                pixCode?.generateQrCode(
                    175, requireContext(), true
                )
            )
            depositValue.text = orderResult.transactions?.first()?.amount?.formatDecimal()
        }
    }

    /**
     * Each tap schedules its own restore 3000 ms later. Rapid taps therefore queue several
     * restores, and the last one fires 3 s after the final tap.
     */
    private fun onCopyBarCodeClicked() {
        pixCode?.let { requireContext().setClipBoard(it) }
        binding.pageTitle.invisible()
        binding.pageTitle.text = resources.getString(R.string.copied_bar_code)
        binding.pageContainer.background = ContextCompat.getDrawable(activity as MainActivity, R.color.greenSuccess)
        binding.pageTitle.visible()
        // Restore the header after the confirmation has been shown for a while
        handler.postDelayed({
            binding.pageTitle.invisible()
            binding.pageTitle.text = resources.getString(R.string.pix_data)
            binding.pageContainer.background = ContextCompat.getDrawable(activity as MainActivity, R.color.headerGray)
            binding.pageTitle.visible()
        }, 3000)
    }

    private fun onShareClicked() {
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            // Sends the raw code as plain text. A null code yields an empty share.
            putExtra(Intent.EXTRA_TEXT, pixCode)
            type = "text/plain"
        }
        val shareIntent = Intent.createChooser(sendIntent, "Compartilhar para:")
        startActivity(shareIntent)
    }

    private fun setOnBackPressed() {
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            findNavController().safeNavigate(WalletDepositPixFragmentDirections.actionWalletPixToProfileScreen())
        }
    }
}
