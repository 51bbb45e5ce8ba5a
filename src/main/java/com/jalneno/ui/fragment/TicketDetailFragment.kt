/*
 * Shows the detail of one purchased ticket order. The ticket arrives as JSON in the navigation
 * argument, is parsed lazily, and its detail rows fill a pager adapter whose button callbacks come
 * back to this fragment. A transfer opens an injected sheet whose LiveData result updates the
 * tapped row in place. Transfer-back and auto-review requests go through the presenter. The
 * presenter's server replies arrive as EventBus events and come back through the view interface
 * methods, which change rows or open a web page.
 */
package com.jalneno.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.data.model.store.server.AutoReviewResponse
import com.data.model.tickets.MyTicket
import com.data.model.tickets.MyTicketDetail
import com.data.model.tickets.server.MyTicketResult
import com.data.model.tickets.server.TransferBackResponse
import com.google.gson.Gson
import com.jalneno.CustomApplication
import com.jalneno.R
import com.jalneno.databinding.FragmentTicketDetailBinding
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.unregisterEventBus
import com.jalneno.presenter.TicketDetailPresenter
import com.jalneno.ui.activity.MainActivity
import com.jalneno.ui.adapter.TicketDetailAdapter
import com.jalneno.ui.custom.FullScreenQrCodeDialog
import com.jalneno.ui.observer.ScreenBrightnessLifecycleObserver
import com.jalneno.util.DialogUtils
import com.jalneno.view.TicketDetailView
import java.lang.ref.WeakReference
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

class TicketDetailFragment : BaseFragment<FragmentTicketDetailBinding>(), TicketDetailAdapter.ButtonClickListener, TicketDetailView {

    @Inject
    lateinit var presenter: TicketDetailPresenter

    @Inject
    lateinit var ticketTransferFragment: TicketTransferFragment

    private val ticketsAdapter by lazy { TicketDetailAdapter(this) }
    /**
     * The activity is held through a WeakReference, so the observer does not keep a strong
     * reference to it.
     */
    private val brightnessObserver by lazy { ScreenBrightnessLifecycleObserver(WeakReference(activity)) }

    private val args: TicketDetailFragmentArgs by navArgs()
    /**
     * The JSON is parsed once, on first use in onCreate. The pager is filled with this object's
     * detail list, so the rows changed after a transfer are the same objects that
     * onViewOrderDetailClicked later serialises again.
     */
    private val ticket by lazy { Gson().fromJson(args.ticket, MyTicket::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTicketPager(ticket.myTicketDetailList)
        presenter.takeView(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is added each time a view is created and removed in onDestroyView, so it
        // does not pile up when the view is recreated.
        lifecycle.addObserver(brightnessObserver)
        setBanner()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        lifecycle.removeObserver(brightnessObserver)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen; with no signed-in user it goes back to the orders
        // screen instead of showing ticket data.
        if (CustomApplication.application.user == null) findNavController().popBackStack(R.id.ordersScreen, false)
    }

    private fun setBanner() {
        Glide.with(binding.banner.context)
            .load(ticket.cover)
            .placeholder(ContextCompat.getDrawable(activity as MainActivity, R.drawable.event_banner_placeholder))
            .transition(DrawableTransitionOptions.withCrossFade())
            .centerCrop()
            .into(binding.banner)
    }

    private fun initTicketPager(tickets: List<MyTicketDetail>) {
        binding.ticketDetailPager.adapter = ticketsAdapter
        ticketsAdapter.submitList(tickets)
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here means TransferBackResponse and AutoReviewResponse events posted while
        // the screen is paused do not reach the handlers below.
        unregisterEventBus()
    }

    override fun onTransferClicked(ticketId: Int, position: Int) {
        TicketTransferFragment.show(childFragmentManager, ticketTransferFragment, ticketId)
        // Observed once the sheet is created: its creation injects the presenter that holds the
        // result. Bound to viewLifecycleOwner, so this observer is dropped when the view is destroyed.
        // The sheet's result outlives one transfer: only this tap's row is watched, and an earlier
        // transfer's result is cleared rather than applied to it.
        childFragmentManager.executePendingTransactions()
        ticketTransferFragment.resultLiveData.removeObservers(viewLifecycleOwner)
        ticketTransferFragment.resultLiveData.value = null
        ticketTransferFragment.resultLiveData.observe(viewLifecycleOwner) { result -> result?.let { onTicketTransferred(it, position) } }
    }

    override fun onTransferBackClicked(senderUserFullName: String?, ticketId: Int, position: Int) {
        // Only the Yes button runs the lambda, which passes the ticket id and the tapped row's
        // position on to the presenter.
        DialogUtils.showQuestion(activity as MainActivity, resources.getString(R.string.transfer_back_confirmation, senderUserFullName),
            R.string.no, R.string.yes) { presenter.onTransferBack(ticketId, position) }
    }

    override fun onViewOrderDetailClicked(myTicketDetail: MyTicketDetail) {
        val gsonTicket = Gson().toJson(ticket)
        // The order id is passed as a String, and the whole ticket is sent as JSON in the same way
        // this screen received it.
        val directions = TicketDetailFragmentDirections.actionTicketDetailToBilletOrderDetail(myTicketDetail.order_id.toString(), gsonTicket)
        findNavController().safeNavigate(directions)
    }

    override fun onAccelerateAnalysisClicked(orderId: Int) {
        presenter.getAutoReview(orderId)
    }

    override fun onQrCodeClicked(qrCode: String) {
        FullScreenQrCodeDialog.show(childFragmentManager, qrCode)
    }

    private fun onTicketTransferred(result: MyTicketResult, position: Int) {
        // Position is the row index captured when the transfer button was tapped. The item is
        // changed in place rather than replaced with a copy.
        val myTicketDetail = ticketsAdapter.currentList[position]
        myTicketDetail.apply {
            transfer_created_at = result.ticket_transfer.created_at
            receiver_email = result.ticket_transfer.receiver_user.email
            receiver_fullname = result.ticket_transfer.receiver_user.fullname
            receiver_facebook = result.ticket_transfer.receiver_user.facebook
            receiver_photo = result.ticket_transfer.receiver_user.facebook_photo
            is_transferable = false
        }
        // Resubmitting the same list instance does not trigger a diff in ListAdapter, so
        // notifyItemChanged is what redraws the changed row.
        ticketsAdapter.submitList(ticketsAdapter.currentList)
        ticketsAdapter.notifyItemChanged(position)
    }

    override fun setViewAsTransferredBack(position: Int) {
        val myTicketDetailList = ticketsAdapter.currentList
        // Only the status id of the existing item is changed, to 25, in place. As above, the
        // redraw comes from notifyItemChanged, not from submitList.
        myTicketDetailList[position].order_status_id = 25
        ticketsAdapter.submitList(myTicketDetailList)
        ticketsAdapter.notifyItemChanged(position)
    }

    override fun startAnalysisWebView(url: String) {
        // Opens the URL with a default Custom Tabs intent, using whatever browser supports it.
        val customTabsIntent = CustomTabsIntent.Builder().build()
        customTabsIntent.launchUrl(requireContext(), Uri.parse(url))
    }

    override fun getViewBinding(): FragmentTicketDetailBinding = FragmentTicketDetailBinding.inflate(layoutInflater)

    /**
     * EventBus routes events by parameter type, so each onEvent overload receives only its own
     * response class. With the default thread mode, each handler runs on the thread that posted
     * the event.
     */
    @Subscribe
    fun onEvent(response: TransferBackResponse) {
        presenter.onTransferBackResponse()
    }

    @Subscribe
    fun onEvent(response: AutoReviewResponse) {
        presenter.onAutoReviewResponse(response.result)
    }

    /**
     * These adapter callbacks are accepted but do nothing on this screen.
     */
    override fun onInfoClicked() {}

    override fun onRevealQrCodeClicked() {}
}
