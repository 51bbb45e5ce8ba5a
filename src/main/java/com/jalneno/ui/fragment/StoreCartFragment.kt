/*
 * Shows the cart of the store given by the navigation argument `storeId`: on view creation it
 * hands itself to the presenter, starts the cart fetch and attaches the product list. Results come
 * back as EventBus events. A cart response with no products closes the screen, and any other is
 * passed to the presenter. An edit response either fetches the cart again or shows its error. The
 * `StoreCartView` overrides fill the list, totals, tooltip and listeners. Adapter callbacks and
 * the coupon dialog turn user actions into presenter calls that always carry the same `storeId`.
 */
package com.jalneno.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.data.model.store.StoreCartItem
import com.data.model.store.server.EditCartResponse
import com.data.model.store.server.StoreCartResponse
import com.jalneno.R
import com.jalneno.databinding.FragmentStoreCartBinding
import com.jalneno.extensions.formatBRL
import com.jalneno.extensions.visible
import com.jalneno.presenter.StoreCartPresenter
import com.jalneno.ui.activity.SignInActivity
import com.jalneno.ui.adapter.CartProductListAdapter
import com.jalneno.ui.custom.DiscountCouponRequestView
import com.jalneno.ui.decoration.VerticalSpaceItemDecoration
import com.jalneno.util.DialogUtils
import com.jalneno.view.StoreCartView
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.BalloonSizeSpec
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

class StoreCartFragment : BaseFragment<FragmentStoreCartBinding>(),
    StoreCartView, CartProductListAdapter.Listener {

    @Inject
    lateinit var presenter: StoreCartPresenter
    /**
     * The one store id used for the fetch, the coupon, every quantity change and the address deep
     * link.
     */
    private val args: StoreCartFragmentArgs by navArgs()

    /**
     * Lazy on the fragment, so one adapter instance is kept and reattached if the view is created
     * again.
     */
    private val cartItemsAdapter: CartProductListAdapter by lazy {
        CartProductListAdapter(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is given to the presenter before the fetch starts, so the presenter has a view
        // to report the result to.
        presenter.takeView(this)
        presenter.fetchCart(args.storeId)
        initProductsRecycler()
    }

    private fun initProductsRecycler() {
        // The binding outlives the view, so the decoration is added once.
        if (binding.productsRecycler.itemDecorationCount == 0)
            binding.productsRecycler.addItemDecoration(VerticalSpaceItemDecoration(15))
        binding.productsRecycler.adapter = cartItemsAdapter
    }

    override fun submitProductsList(products: List<StoreCartItem>) {
        cartItemsAdapter.submitList(products)
    }

    /**
     * A null total is passed to the format string as is, with no fallback text.
     */
    override fun setValues(cartResult: StoreCartResponse.Cart) {
        binding.taxesValue.text =
            requireContext().resources.getString(
                R.string.order_taxes_value,
                cartResult.totalTax?.formatBRL()
            )

        binding.productsValue.text =
            requireContext().resources.getString(
                R.string.cart_products_value,
                cartResult.totalProducts?.formatBRL()
            )

        binding.totalValue.text =
            requireContext().resources.getString(
                R.string.order_total_value,
                cartResult.totalAmount?.formatBRL()
            )
        // Copied to a local so the null check smart-casts for the `> 0` comparison, which a
        // property read could not guarantee.
        val totalDiscount = cartResult.totalDiscount
        // When the discount is null or zero, the row's text and visibility are left untouched, so
        // the row stays as an earlier call set it.
        if (totalDiscount != null && totalDiscount > 0) {
            binding.discountValue.text =
                requireContext().resources.getString(
                    R.string.order_discount_value,
                    cartResult.totalDiscount?.formatBRL()
                )
            binding.discountValue.visible()
        }
    }

    /**
     * A new balloon is built on each call. It is bound to the view's lifecycle rather than the
     * fragment's, and it appears above the tooltip icon only when that icon is clicked.
     */
    override fun initMinimumTaxBalloon() {
        val balloon = Balloon.Builder(requireContext())
            .apply {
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
        binding.minimumTaxTooltip.visible()
        binding.minimumTaxTooltip.setOnClickListener {
            balloon.showAlignTop(binding.minimumTaxTooltip)
        }
    }

    override fun startSignIn() {
        startActivity(SignInActivity.getActivityIntent(requireContext()))
    }

    override fun showUserAddressView() {
        val options = NavOptions.Builder()
            .setEnterAnim(R.anim.nav_default_enter_anim)
            .setExitAnim(R.anim.nav_default_exit_anim)
            .setPopExitAnim(R.anim.anim_slide_out_right)
            .build()
        val navController = findNavController()
        val uri = Uri.parse("android-app://checkout/address/${args.storeId}")
        navController.navigate(uri, options)
    }

    /**
     * Only the title, list and totals container take the value; the coupon and floating buttons
     * are not changed.
     */
    override fun setVisibility(visibility: Int) {
        binding.apply {
            pageTitle.visibility = visibility
            productsRecycler.visibility = visibility
            valuesContainer.visibility = visibility
        }
    }

    override fun setListeners() {
        binding.insertCoupon.setOnClickListener { showCouponCodeRequest() }
        binding.floatingButton.setOnClickListener { showUserAddressView() }
    }

    private fun showCouponCodeRequest() {
        // The code is read from this view inside `onConfirm`, so it is whatever the user typed
        // when confirming.
        val discountCouponView = DiscountCouponRequestView(requireContext())
        DialogUtils.showTicketCodeDialog(
            context = requireContext(),
            customView = discountCouponView,
            onConfirm = {
                presenter.onCouponEntered(
                    couponCode = discountCouponView.couponCode,
                    storeId = args.storeId
                )
            }
        )
    }

    override fun onItemAdded(item: StoreCartItem) {
        // Sends the current quantity plus one, for example 3 becomes 4; a null quantity stays null
        // rather than becoming 1.
        presenter.updateItemQuantity(args.storeId, item.cartId, item.quantity?.plus(1))
    }

    override fun onItemRemoved(item: StoreCartItem) {
        // For example, 1 becomes 0, which is the same request `onItemCleared` sends.
        presenter.updateItemQuantity(args.storeId, item.cartId, item.quantity?.minus(1))
    }

    override fun onItemCleared(item: StoreCartItem) {
        presenter.updateItemQuantity(args.storeId, item.cartId, 0)
    }

    override fun showItemOptions(item: StoreCartItem) {
        // Items without an option open nothing.
        item.option?.let { ProductOptionsFragment.show(childFragmentManager, it) }
    }

    override fun getViewBinding(): FragmentStoreCartBinding =
        FragmentStoreCartBinding.inflate(layoutInflater)

    @Subscribe
    fun onEvent(cartResponse: StoreCartResponse) {
        // A null cart and an empty product list both leave this screen instead of showing an empty
        // cart.
        if (cartResponse.cart?.products.isNullOrEmpty()) {
            findNavController().navigateUp()
        } else {
            presenter.onCartFetched(cartResponse)
        }

    }

    @Subscribe
    fun onEvent(response: EditCartResponse) {
        // On success the cart is fetched again, and the new `StoreCartResponse` event then
        // refreshes the screen.
        if (response.success == true) {
            presenter.fetchCart(args.storeId)
        } else {
            // A null or false `success` ends the loading; with no message, no dialog appears.
            hideLoading()
            response.message?.let { showErrorDialog(it) }
        }
    }
}
