/*
 * A sheet created through show, which sets its options before showing it. onCreateView lists each
 * option's description, and a tap passes the matching Installment to the action and dismisses. The
 * options and the action are held only in fields, not in arguments or saved state, so a sheet the
 * system rebuilds starts with no options and no action.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.FragmentManager
import com.data.model.tickets.Installment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.jalneno.CustomApplication
import com.jalneno.databinding.FragmentInstallmentOptionsBinding

/** A sheet listing the instalment options; the chosen one goes to the action set with setAction. */
class InstallmentOptionsFragment : BottomSheetDialogFragment() {

    private var installments: List<Installment> = emptyList()
    private var onSelected: ((Installment) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentInstallmentOptionsBinding.inflate(inflater, container, false)
        binding.installmentList.adapter =
            ArrayAdapter(inflater.context, android.R.layout.simple_list_item_1, installments.map { it.description })
        // position indexes installments directly, since the rows come from the same list in the
        // same order.
        binding.installmentList.setOnItemClickListener { _, _, position, _ ->
            onSelected?.invoke(installments[position])
            dismiss()
        }
        return binding.root
    }

    fun setAction(action: (Installment) -> Unit) {
        onSelected = action
    }

    companion object {
        private const val TAG = "InstallmentOptionsFragment"

        /**
         * Returns null instead of throwing when showing fails, after recording the exception to
         * Crashlytics and the app logger; callers set their action on the returned sheet.
         */
        fun show(manager: FragmentManager, installments: List<Installment>): InstallmentOptionsFragment? = try {
            InstallmentOptionsFragment().also {
                // Set before show, so the list is in place when onCreateView builds the rows.
                it.installments = installments
                it.show(manager, TAG)
            }
        } catch (e: Exception) {
            Firebase.crashlytics.recordException(e)
            CustomApplication.logger.e(e.message ?: "Exception", e)
            null
        }
    }
}
