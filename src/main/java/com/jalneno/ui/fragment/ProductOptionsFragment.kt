/*
 * Shows a cart item's options as a read-only list in a dialog with an OK button. show turns each
 * option into a "name: value" line and passes the lines in the arguments bundle.
 */
package com.jalneno.ui.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.data.model.store.StoreCartItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jalneno.R

/** The options chosen for a cart item ("Cor: Preta"), one a line. */
class ProductOptionsFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The lines come from the arguments, which the fragment manager keeps when it recreates
        // the dialog; with no lines the list is empty.
        val lines = requireArguments().getStringArray(ARG_OPTIONS).orEmpty()
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.store_item_options)
            .setItems(lines, null)
            .setPositiveButton(R.string.ok, null)
            .create()
    }

    companion object {
        private const val ARG_OPTIONS = "options"

        fun show(manager: FragmentManager, options: List<StoreCartItem.Option>) {
            ProductOptionsFragment().apply {
                arguments = Bundle().apply {
                    putStringArray(ARG_OPTIONS, options.map { "${it.name}: ${it.value}" }.toTypedArray())
                }
            }.show(manager, "ProductOptionsFragment")
        }
    }
}
