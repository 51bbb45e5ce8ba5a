/*
 * Lists the billets of a finished payment and offers copy and share actions on each bar code, fed
 * by navigation arguments. A store billet, when present, takes precedence: it is shown alone and
 * onCreate returns early. In that case the order transactions are never bound and the floating
 * button keeps its layout visibility. Otherwise each transaction of the order result is listed,
 * and the button shows only when an order result exists. Back press and the button both end the
 * purchase through MainActivity.
 */
package com.jalneno.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.navigation.fragment.navArgs

import com.data.model.store.server.StorePaymentBilletResponse
import com.data.model.tickets.PaymentOrderResult
import com.jalneno.R
import com.jalneno.databinding.FragmentPaymentBilletSuccessBinding
import com.jalneno.extensions.setClipBoard
import com.jalneno.ui.activity.MainActivity
import com.jalneno.ui.adapter.BilletListAdapter

import kotlin.collections.emptyList
import kotlin.collections.listOf

class PaymentBilletSuccessFragment : BaseFragment<FragmentPaymentBilletSuccessBinding>(), BilletListAdapter.Listener {

    private val args: PaymentBilletSuccessFragmentArgs by navArgs()

    /**
     * Both are read lazily from the arguments, and either may be null.
     */
    private val orderResult: PaymentOrderResult? by lazy { args.orderResult }
    private val storeBillet: StorePaymentBilletResponse.Billet? by lazy { args.storeBillet }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setOnBackPressed()

        storeBillet?.let {
            showStoreBillet(it)
            return
        }

        initBilletAdapter()
        setVisibility()
    }

    override fun setListeners() {
        binding.floatingButton.setOnClickListener { onSeeTicketsClicked() }
    }

    private fun initBilletAdapter() {
        // With no order result or no transactions, the adapter stays null and the list shows
        // nothing.
        binding.billetListRecycler.adapter = (orderResult?.transactions)?.let { BilletListAdapter(it, this) }
    }
    private fun showStoreBillet(billet: StorePaymentBilletResponse.Billet) {
        // The transaction list is passed empty and the store billet goes in as the third argument.
        binding.billetListRecycler.adapter = BilletListAdapter(emptyList(), this, listOf(billet))
    }

    private fun setVisibility() {
        binding.floatingButton.visibility = if (orderResult != null) View.VISIBLE else View.GONE
    }

    private fun setOnBackPressed() {
        // Tied to this fragment's lifecycle, this replaces default back handling while active;
        // outside MainActivity the press does nothing.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            val main = activity as? MainActivity

            main?.onPurchaseConcluded(this@PaymentBilletSuccessFragment)
        }
    }

    private fun onSeeTicketsClicked() {
        val main = activity as? MainActivity

        // Unlike the back press, this also selects the orders tab.
        main?.onPurchaseConcluded(this, bottomNavId = R.id.orders)
    }

    override fun getViewBinding(): FragmentPaymentBilletSuccessBinding {
        return FragmentPaymentBilletSuccessBinding.inflate(layoutInflater)
    }

    override fun onCopyBarCodeClicked(barCode: String) {
        requireContext().setClipBoard(barCode)
    }

    override fun onShareClicked(barCode: String) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, barCode)
            type = "text/plain"
        }

        startActivity(Intent.createChooser(sendIntent, "Compartilhar para:"))
    }
}
