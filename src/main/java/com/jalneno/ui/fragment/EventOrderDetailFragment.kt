/*
 * Shows one ticket order: the event details come from a ticket passed as a JSON navigation
 * argument, and the order's installments are fetched through the presenter. Results arrive
 * asynchronously as EventBus events handled by the @Subscribe methods. The order-detail event
 * picks a Pix or billet adapter, which calls back through InstallmentListener for copy, share and
 * generate actions. A successful generate response triggers a fresh fetch, so the list is rebuilt
 * from the server rather than patched locally.
 */
package com.jalneno.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.navArgs
import com.data.model.tickets.EventOrderDetail
import com.data.model.tickets.MyTicket
import com.data.model.tickets.server.GenerateInstallmentResponse
import com.google.gson.Gson
import com.jalneno.R
import com.jalneno.databinding.FragmentEventOrderDetailBinding
import com.jalneno.extensions.setClipBoard
import com.jalneno.presenter.EventOrderDetailPresenter
import com.jalneno.ui.adapter.BilletOrderDetailAdapter
import com.jalneno.ui.adapter.PixOrderDetailAdapter
import com.jalneno.view.EventOrderDetailView
import org.greenrobot.eventbus.Subscribe
import javax.inject.Inject

class EventOrderDetailFragment :
    BaseFragment<FragmentEventOrderDetailBinding>(),
    EventOrderDetailView,
    InstallmentListener {

    @Inject
    lateinit var presenter: EventOrderDetailPresenter
    private val args: EventOrderDetailFragmentArgs by navArgs()
    private val orderId: String by lazy { args.orderId }
    /**
     * Parsed lazily, so the JSON is first decoded when setData reads it during onCreate.
     */
    private val ticket: MyTicket by lazy {
        Gson().fromJson(args.ticket, MyTicket::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view must be attached before fetchOrderDetail, because the presenter's results are
        // delivered back to this fragment.
        presenter.takeView(this)
        fetchOrderDetail()
        setTitle()
        setData()
    }

    private fun fetchOrderDetail() {
        showLoading()
        presenter.fetchOrder(orderId)
    }

    private fun setTitle() {
        binding.pageTitle.text =
            resources.getString(R.string.billet_order_detail_page_title, orderId)
    }

    private fun setData() {
        binding.eventName.text = ticket.title
        binding.eventDate.text = ticket.date
        binding.eventLocation.text = ticket.place
        binding.eventAddress.text = ticket.address
    }

    private fun initBilletList(billets: List<EventOrderDetail.OrderInstallment>) {
        binding.recycler.adapter = BilletOrderDetailAdapter(billets, this)
    }

    private fun initPixList(pixList: List<EventOrderDetail.OrderInstallment>) {
        binding.recycler.adapter = PixOrderDetailAdapter(pixList, this)
    }

    /**
     * Only the event fields and the list are toggled; the page title is set in onCreate and is not
     * affected.
     */
    private fun setVisibility(visibility: Int) {
        with(binding) {
            eventName.visibility = visibility
            eventDate.visibility = visibility
            eventLocation.visibility = visibility
            eventAddress.visibility = visibility
            recycler.visibility = visibility
        }
    }

    override fun onCopyClicked(text: String) {
        context?.setClipBoard(text)
    }

    override fun onShareClicked(text: String) {
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, text)
            type = "text/plain"
        }

        // The chooser lets the user pick a target app each time instead of using a default sender.
        val shareIntent = Intent.createChooser(sendIntent, "Compartilhar para:")
        startActivity(shareIntent)
    }

    /**
     * No loading indicator is shown here; the failure branch of the generate response still calls
     * hideLoading.
     */
    override fun onGenerateInstallmentClicked(installment: EventOrderDetail.OrderInstallment) {
        presenter.generateOrderInstallment(installment)
    }

    override fun getViewBinding(): FragmentEventOrderDetailBinding {
        return FragmentEventOrderDetailBinding.inflate(layoutInflater)
    }

    @Subscribe
    fun onEvent(orderDetail: EventOrderDetail) {
        hideLoading()
        // Payment type 22 lists Pix installments, 7 lists billet installments
        when(orderDetail.paymentType?.id) {
            22 -> {
                orderDetail.orderInstallments?.let { initPixList(it) }
            }
            7 -> {
                orderDetail.orderInstallments?.let { initBilletList(it) }
            }
        }

        setVisibility(View.VISIBLE)

    }

    @Subscribe
    fun onEvent(generateInstallmentResponse: GenerateInstallmentResponse) {
        // A null success counts as failure; on success the loading state stays until the refetched
        // EventOrderDetail event hides it.
        if (generateInstallmentResponse.success == true) {
            presenter.fetchOrder(orderId)
        } else {
            hideLoading()
        }
    }
}
