/*
 * Shows one event's seat map as a web page and passes the page's seat choices to
 * SeatsMapPresenter, which answers through the SeatsMapView methods here. onCreate attaches the
 * view, then requests seats. Fetched seats and reservation results arrive as EventBus events and
 * go to the presenter. The page calls back through a JavaScript bridge named "AndroidPOS". Both
 * the floating button and a successful sign-in start the purchase through onPurchaseClicked.
 */
package com.jalneno.ui.fragment

import android.content.Intent
import android.os.Bundle

import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.data.model.tickets.server.EventSeatsResponse
import com.data.model.tickets.server.EventSeatsResult
import com.data.model.tickets.server.SingleResponse
import com.jalneno.R
import com.jalneno.databinding.FragmentSeatsMapBinding
import com.jalneno.extensions.safeNavigate
import com.jalneno.presenter.SeatsMapPresenter
import com.jalneno.ui.activity.MainActivity
import com.jalneno.ui.activity.SignInActivity
import com.jalneno.ui.custom.EventPurchaseTicketCodeView
import com.jalneno.util.DialogUtils
import com.jalneno.util.SeatsAppInterface
import com.jalneno.view.SeatsMapView

import javax.inject.Inject

import org.greenrobot.eventbus.Subscribe

class SeatsMapFragment : BaseFragment<FragmentSeatsMapBinding>(), SeatsMapView {

    @Inject
    lateinit var presenter: SeatsMapPresenter

    private val args: SeatsMapFragmentArgs by navArgs()

    /**
     * Read lazily, so navigation arguments are only touched on first use, once the fragment has
     * them.
     */
    private val eventId by lazy {
        args.eventId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is attached before the first fetch, so the presenter has a target for its
        // callbacks.
        presenter.takeView(this)
        presenter.fetchSeats(eventId)
        setTitle()
    }

    override fun onResume() {
        super.onResume()
        // Re-enables continue when seats chosen earlier are still held by the presenter, for
        // example after coming back to this screen.
        if (presenter.eventPurchaseItemParamsList.isNotEmpty()) {
            continueButtonEnabled(true)
        }
    }

    override fun renderHtmlMap(result: EventSeatsResult) {
        // The seat map page needs JavaScript both to render and to reach the bridge below.
        binding.webviewSeatsMap.settings.javaScriptEnabled = true
        binding.webviewSeatsMap.loadUrl(result.url)

        // Bridge exposed to the seat map page as "AndroidPOS"
        binding.webviewSeatsMap.addJavascriptInterface(
            SeatsAppInterface(activity as MainActivity, object : SeatsAppInterface.SeatsListener {
                override fun objectSelected(seat: String, ticketId: Int, needPassword: Boolean) {
                    // needPassword is passed through so the presenter can ask for a ticket code
                    // before adding the seat.
                    presenter.addCheckoutItem(seat, ticketId, needPassword)
                }

                override fun objectDeselected(seat: String, ticketId: Int) {
                    // Removal is keyed by seat label alone; ticketId is not used.
                    presenter.removeCheckoutItem(seat)
                }

                override fun onHoldTokenExpired() {
                    // An expired hold restarts the seat fetch for the same event.
                    presenter.fetchSeats(eventId)
                }

                override fun onChartRendered() {
                    presenter.onChartRendered()
                }

            }),
            "AndroidPOS"
        )
    }

    override fun refreshMap(url: String) {
        // The message is skipped if the fragment is detached, but the WebView still reloads with
        // the bridge registered earlier.
        context?.let { DialogUtils.showMessage(it, getString(R.string.expired_seat_token)) }
        binding.webviewSeatsMap.loadUrl(url)
    }

    override fun hideLoading() {
        // Posting to the root view queues the base hide on the main thread, so this may be called
        // off the main thread.
        binding.root.post { super.hideLoading() }
    }

    override fun showStringMessage(message: String) {
        DialogUtils.showMessage(activity as MainActivity, message)
    }

    override fun showOrderReviewScreen(seatsHoldToken: String) {
        val action = SeatsMapFragmentDirections.actionSeatsMapScreenToCheckoutGraph(eventId, seatsHoldToken)
        findNavController().safeNavigate(action)
    }

    override fun initPasswordDialog(seat: String, ticketId: Int) {
        val ticketView = EventPurchaseTicketCodeView(requireContext())

        DialogUtils.showTicketCodeDialog(
            activity as MainActivity,
            ticketView
        ) {
            // ticketCode is read when the dialog is confirmed, not when the view is built.
            presenter.addTicketSeatToRequest(
                ticketId,
                ticketView.ticketCode,
                seat
            )
        }
    }

    override fun startSignIn() {
        val intent = SignInActivity.getActivityIntent(requireContext())
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(intent, 1)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the SIGNED_IN result retries the purchase; a cancelled sign-in does nothing.
        if (requestCode == 1 && resultCode == SignInActivity.SIGNED_IN) {
            presenter.onPurchaseClicked(eventId)
        }
    }

    override fun setListeners() {
        binding.floatingButton.setOnClickListener { presenter.onPurchaseClicked(eventId) }
    }

    @Subscribe
    fun onEvent(response: EventSeatsResponse) {
        presenter.onSeatsFetched(response)
    }

    @Subscribe
    fun onEvent(singleResponse: SingleResponse) {
        // Anything other than true counts as failure, and a failure with a null message is dropped
        // silently.
        when (singleResponse.success) {
            true -> presenter.onItemsReserved()
            else -> singleResponse.message?.let { presenter.onReserveError(it) }
        }
    }

    private fun setTitle() {
        binding.pageTitle.text = args.eventName
    }

    override fun getViewBinding(): FragmentSeatsMapBinding {
        return FragmentSeatsMapBinding.inflate(layoutInflater)
    }
}
