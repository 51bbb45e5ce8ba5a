/*
 * Shows a string as a full-screen QR code dialog. show() removes any dialog already under TAG,
 * adds the new one to the back stack and passes the string in the arguments Bundle. onCreateView
 * finds the image view, and onViewCreated renders the code into it at size 300 through
 * generateQrCode.
 */
package com.jalneno.ui.custom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.jalneno.R
import com.jalneno.extensions.generateQrCode

open class FullScreenQrCodeDialog : DialogFragment() {

    private lateinit var ivQrCode: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog is built, to take effect.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_full_screen_qr_code_dialog, container, false)
        ivQrCode = view.findViewById(R.id.ivQrCode)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no string argument the image stays empty.
        arguments?.getString(ARG_QR_CODE)?.let { qrCode ->
            ivQrCode.setImageBitmap(qrCode.generateQrCode(
                300,
                requireContext()
            ))
        }
    }

    companion object {

        private const val TAG = "QR_CODE_DIALOG"

        private const val ARG_QR_CODE = "ARG_QR_CODE"

        fun show(manager: FragmentManager, qrCode: String): FullScreenQrCodeDialog? = try {
            // Running pending transactions first lets findFragmentByTag see a dialog that was
            // shown just before.
            manager.executePendingTransactions()
            manager.beginTransaction().apply {
                // Removing the old one keeps at most one QR dialog under TAG.
                manager.findFragmentByTag(TAG)?.let { remove(it) }
                addToBackStack(null)
                manager.executePendingTransactions()
            }.let { transaction ->
                FullScreenQrCodeDialog().apply {
                    arguments = Bundle().apply {
                        putString(ARG_QR_CODE, qrCode)
                    }
                }.also { it.show(transaction, TAG) }
            }
        } catch (e: Exception) {
            null
        }
    }
}
