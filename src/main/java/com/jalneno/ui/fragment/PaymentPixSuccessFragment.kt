/*
 * Shows a finished Pix payment: the order value, a QR code image and a ten-minute countdown until
 * the code expires. setData reads the navigation arguments and either loads a remote QR image or
 * draws one from the code string. The copy button puts the code on the clipboard and, through the
 * main-thread handler, shows a confirmation header for three seconds. onViewCreated starts the
 * timer, and onDestroyView has to cancel both the timer and any pending handler posts.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.jalneno.R
import com.jalneno.databinding.FragmentPaymentPixSuccessBinding
import com.jalneno.extensions.invisible
import com.jalneno.extensions.setClipBoard
import com.jalneno.extensions.generateQrCode
import com.jalneno.extensions.visible
import com.jalneno.ui.activity.MainActivity
import java.util.Locale

class PaymentPixSuccessFragment :
    BaseFragment<FragmentPaymentPixSuccessBinding>() {

    /**
     * Assigned in initCountDown, which runs from onViewCreated; the cancel in onDestroyView
     * depends on that assignment having happened.
     */
    private lateinit var countDownTimer: CountDownTimer
    private var mTimeLeftInMillis: Long = 0

    private val orderValue: String by lazy { args.orderValue }

    private val qrCode: String by lazy { args.qrCode }

    private val hasInstallments: Boolean by lazy { args.hasInstallments }

    private val handler = Handler(Looper.getMainLooper())

    private val timerStartTimeInMillis = 600000L //10 min

    private val args: PaymentPixSuccessFragmentArgs by navArgs()

    override fun getViewBinding(): FragmentPaymentPixSuccessBinding =
        FragmentPaymentPixSuccessBinding.inflate(layoutInflater)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnBackPressed()
        setData()
        initCountDown()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        destroyBinding()
        // Clearing the handler posts and cancelling the timer stop a delayed title reset or a
        // later tick from writing into views after the binding has been released.
        handler.removeCallbacksAndMessages(null)
        countDownTimer.cancel()
    }

    override fun setListeners() {
        binding.copyCodeButton.setOnClickListener { onCopyBarCodeClicked() }
    }

    fun setData() {
        binding.orderValue.text = orderValue

        if (hasInstallments) {
            setInstallmentInfo()
        }

        // With a URL, Glide fetches the image, shows the disabled QR drawable as a placeholder and
        // uses no disk cache, so each visit downloads it again; without one, the QR bitmap is
        // drawn from the code string at size 175.
        if (args.pixUrl != null) {
            Glide.with(binding.orderQrCode.context)
                .load(args.pixUrl)
                .placeholder(ContextCompat.getDrawable(requireContext(), R.drawable.qrcode_disabled))
                .transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop()
                .into(binding.orderQrCode)
        } else {
            binding.orderQrCode.setImageBitmap(qrCode.generateQrCode(175, requireContext(), true))
        }

    }

    private fun onCopyBarCodeClicked() {
        requireContext().setClipBoard(qrCode)
        binding.pageTitle.invisible()
        binding.pageTitle.text = resources.getString(R.string.copied_bar_code)
        binding.pageTitleContainer.background =
            ContextCompat.getDrawable(activity as MainActivity, R.color.greenSuccess)
        binding.pageTitle.visible()

        // Restores the default title and gray header after 3000 ms; each click posts another
        // reset, and onDestroyView drops any reset still pending.
        handler.postDelayed({
            binding.pageTitle.invisible()
            binding.pageTitle.text = resources.getString(R.string.pay_with_pix)
            binding.pageTitleContainer.background =
                ContextCompat.getDrawable(activity as MainActivity, R.color.headerGray)
            binding.pageTitle.visible()
        }, 3000)

    }

    private fun setOnBackPressed() {
        // Registered with this fragment as the lifecycle owner, so it is active only while the
        // fragment is; a back press goes to MainActivity instead of popping the stack, and the as?
        // cast makes it do nothing under any other activity.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            (activity as? MainActivity)?.onPurchaseConcluded(this@PaymentPixSuccessFragment)
        }
    }

    private fun initCountDown() {
        // Counts down from 600000 ms with a tick every 1000 ms; onFinish replaces the time with
        // the expired text.
        countDownTimer = object : CountDownTimer(timerStartTimeInMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                mTimeLeftInMillis = millisUntilFinished
                updateCountDown()
            }

            override fun onFinish() {
                binding.expireTime.text = getString(R.string.expired)
            }
        }

        countDownTimer.start()
    }

    private fun updateCountDown() {
        // Splits whole seconds into minutes and seconds: 125400 ms gives 125 s, which is 2 and 5,
        // shown as 02:05.
        val minutes: Int = (mTimeLeftInMillis / 1000).toInt() / 60

        val seconds: Int = (mTimeLeftInMillis / 1000).toInt() % 60

        val timeLeftFormatted: String =
            java.lang.String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)

        binding.expireTime.text = timeLeftFormatted
    }

    private fun setInstallmentInfo() {
        binding.orderGeneratedText.text =
            getString(R.string.pix_installment_payment_description)
        binding.orderValueTitle.text =
            getString(R.string.pix_installment_value)
    }

}
