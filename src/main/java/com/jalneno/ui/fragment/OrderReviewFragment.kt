/*
 * Drives the order review screen of the checkout: it asks OrderReviewPresenter to load the
 * checkout for the navigation argument eventId, and the presenter answers through the
 * OrderReviewView callbacks that fill prices, list tickets, apply discounts, reveal views or move
 * to the next screen. Event checkout, coupon code and seats token are stored in a
 * CheckoutViewModel scoped to the checkout navigation graph, so later screens in that graph read
 * the same values. EventBus delivers EventCheckout and UserVerifyResponse objects, which are
 * handed straight to the presenter. The presenter must take this view before the first fetch,
 * because its answers call back into the fragment.
 */
package com.jalneno.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import com.data.exception.ServerException
import com.data.model.tickets.EventCheckout
import com.data.model.tickets.GroupedCheckoutTickets
import com.data.model.tickets.OrderQuestions
import com.data.model.tickets.server.UserVerifyResponse
import com.google.gson.Gson
import com.jalneno.R
import com.jalneno.databinding.FragmentOrderReviewBinding
import com.jalneno.extensions.formatBRL
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.OrderReviewPresenter
import com.jalneno.ui.activity.PhoneVerificationActivity
import com.jalneno.ui.adapter.SelectedTicketsListAdapter
import com.jalneno.ui.custom.DiscountCouponRequestView
import com.jalneno.util.DialogUtils
import com.jalneno.view.OrderReviewView
import com.jalneno.viewmodel.CheckoutViewModel
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.BalloonSizeSpec
import org.greenrobot.eventbus.Subscribe
import javax.inject.Inject

class OrderReviewFragment : BaseFragment<FragmentOrderReviewBinding>(), OrderReviewView  {
    @Inject
    lateinit var presenter: OrderReviewPresenter

    /**
     * Created on first use and kept for the fragment's life, so the same adapter instance is
     * attached to the recycler.
     */
    private val adapter: SelectedTicketsListAdapter by lazy {
        SelectedTicketsListAdapter()
    }

    private val args: OrderReviewFragmentArgs by navArgs()
    /**
     * Scoped to the R.id.checkout graph rather than this fragment, so the saved checkout, coupon
     * and seats token outlive this screen while the user stays inside that graph.
     */
    private val model: CheckoutViewModel by navGraphViewModels(R.id.checkout)

    override fun getViewBinding(): FragmentOrderReviewBinding {
        return FragmentOrderReviewBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before fetchEventCheckout; the presenter's replies go to the view registered
        // here.
        presenter.takeView(this)
        fetchEventCheckout()
        initTicketsRecycler()
        // Stores the token only when the navigation arguments carry one; otherwise the model is
        // left untouched.
        saveSeatsToken()
    }

    override fun fetchEventCheckout() {
        // Uses the eventId from the navigation arguments; the loaded data comes back through
        // setData, addItems and setVisibility.
        presenter.fetchEventCheckout(args.eventId)
    }

    override fun setData(eventCheckout: EventCheckout) {
        binding.eventDate.text = eventCheckout.event.date
        binding.eventName.text = eventCheckout.event.name
        binding.eventTime.text = eventCheckout.event.hour

        // Each amount is formatted with formatBRL and placed into its own string resource, so
        // label text and currency layout live in resources.
        binding.taxesValue.text =
            requireContext().resources.getString(
                R.string.order_taxes_value,
                eventCheckout.amountTax.formatBRL()
            )
        binding.ticketsValue.text = requireContext().resources.getString(
            R.string.order_tickets_value,
            eventCheckout.amountTickets.formatBRL()
        )
        binding.totalValue.text = requireContext().resources.getString(
            R.string.order_total_value,
            eventCheckout.amount.formatBRL()
        )
    }

    /**
     * Overwrites the total set by setData with the discounted one; the discount row is hidden
     * until the first call here reveals it.
     */
    override fun setDiscount(discountValue: Double, updatedTotalValue: Double) {
        binding.discountValue.text = requireContext().resources.getString(
            R.string.order_discount_value,
            discountValue.formatBRL()
        )

        binding.totalValue.text = requireContext().resources.getString(
            R.string.order_total_value,
            updatedTotalValue.formatBRL()
        )

        binding.discountValue.visible()
    }

    override fun addItems(groupedTicketList: List<GroupedCheckoutTickets>) {
            adapter.submitList(groupedTicketList)
    }


    override fun showUserAddressView(eventId: String) {
        val action = OrderReviewFragmentDirections.actionOrderReviewScreenToAddressScreen()

        findNavController().safeNavigate(action)
    }

    /**
     * Navigation passes the questions as a JSON string, so the receiving screen must parse it with
     * the same model shape.
     */
    override fun showQuestionsView(orderQuestions: OrderQuestions) {
        val payload = Gson().toJson(orderQuestions)
        val action = OrderReviewFragmentDirections.actionOrderReviewScreenToQuestionsScreen(payload)
        findNavController().safeNavigate(action)
    }

    override fun showPhoneVerificationDialog() {
        // Only the confirm button starts phone verification; cancelling ends the flow here.
        DialogUtils.showQuestionWithTitle(
            requireContext(),
            title = getString(R.string.verification_confirmation_title),
            message = getString(R.string.verification_confirmation),
            R.string.cancel,
            R.string.verification_confirmation_verify,
            confirmationCallback = { startPhoneVerification() }
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards only resultCode to the presenter, whatever the request code; the only request
        // started here is the one in startPhoneVerification.
        presenter.onPhoneVerification(resultCode)
    }

    /**
     * Views stay hidden until this runs; onServerError checks valuesContainer to tell whether
     * loading had finished.
     */
    override fun setVisibility() {
        binding.pageTitle.visible()
        binding.recyclerSelectedTickets.visible()
        binding.selectedTicketsTitle.visible()
        binding.eventName.visible()
        binding.eventTime.visible()
        binding.eventDate.visible()
        binding.valuesContainer.visible()
    }

    override fun setEventCheckout(eventCheckout: EventCheckout) {
        model.saveEventCheckout(eventCheckout)
    }

    override fun saveCouponCode(couponCode: String?) {
        // A null code is ignored, so a coupon saved earlier stays in the model.
        couponCode?.let { model.saveCouponCode(it) }
    }

    private fun initTicketsRecycler() {
        binding.recyclerSelectedTickets.adapter = adapter
    }

    override fun setListeners() {
        binding.floatingButton.setOnClickListener { presenter.onCheckoutClicked() }
        binding.insertCoupon.setOnClickListener { showCouponCodeRequest() }
    }

    private fun showCouponCodeRequest() {
        val view = DiscountCouponRequestView(requireContext())
        // The confirm callback reads couponCode from the same view instance after the dialog
        // closes, so it gets whatever the user typed.
        DialogUtils.showTicketCodeDialog(
            requireContext(),
            view,
        ) { presenter.onCouponEntered(view.couponCode) }
    }

    override fun initMinimumTaxBalloon() {
        // The balloon is tied to viewLifecycleOwner, so it is dismissed with the view; it is built
        // once and reused on each tap.
        val minimumTaxBalloon = Balloon.Builder(requireContext()).apply {
            setArrowSize(10)
            setWidth(BalloonSizeSpec.WRAP)
            setHeight(BalloonSizeSpec.WRAP)
            setTextSize(14f)
            setArrowPosition(0.5f)
            setCornerRadius(4f)
            setAlpha(0.9f)
            setIsVisibleArrow(true)
            setTextGravity(4)
            setText(getString(R.string.minimum_tax_per_transaction))
            setTextColorResource(R.color.white)
            setPadding(10)
            setBackgroundColorResource(R.color.checkout_balloon_bg)
            setBalloonAnimation(BalloonAnimation.FADE)
            setLifecycleOwner(viewLifecycleOwner)
        }.build()

        // The tooltip icon is revealed only when the presenter calls this method.
        binding.minimumTaxTooltip.visible()
        binding.minimumTaxTooltip.setOnClickListener { minimumTaxBalloon.showAlignTop(binding.minimumTaxTooltip) }
    }

    private fun startPhoneVerification() {
        // The result returns through onActivityResult above.
        startActivityForResult(
            PhoneVerificationActivity.getActivityIntent(requireContext()),
            1
        )
    }

    private fun saveSeatsToken() {
        args.seatsToken?.let { model.saveSeatsToken(it) }
    }

    override fun onServerError(exception: ServerException) {
        // A failed load leaves the review screen before the base class shows the error; a later
        // failure (a refused coupon) keeps the user here.
        if (binding.valuesContainer.visibility != View.VISIBLE) activity?.onBackPressedDispatcher?.onBackPressed()
        super.onServerError(exception)
    }

    /**
     * EventBus chooses between the two handlers by the type of the posted object.
     */
    @Subscribe
    fun onEvent(eventCheckout: EventCheckout) {
        presenter.onCheckoutFetched(eventCheckout)
    }

    @Subscribe
    fun onEvent(userVerifyResponse: UserVerifyResponse){
        presenter.onUserVerified(userVerifyResponse)
    }

}
