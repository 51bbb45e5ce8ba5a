/*
 * Shows the signed-in user's store orders in a pull-to-refresh list, and switches to a sign-in
 * prompt or an empty-state layout when needed. onResume compares the application's current user
 * with the one remembered at the last request. When they differ, it clears the list and either
 * asks the presenter for orders or shows the sign-in prompt. The answer arrives through the
 * @Subscribe onEvent handler, which shows either the empty layout or a fresh adapter. Tapping an
 * order navigates to its detail using its store and order ids.
 */
package com.jalneno.ui.fragment

import android.content.Intent
import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.data.model.store.server.StoreOrderListResponse
import com.data.model.tickets.User
import com.jalneno.CustomApplication
import com.jalneno.databinding.FragmentProductOrdersBinding
import com.jalneno.extensions.invisible
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.ProductOrdersPresenter
import com.jalneno.ui.activity.SignInActivity
import com.jalneno.ui.adapter.ProductOrderListAdapter
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

/**
 *  Displays a list of all the user orders. It shows a detail for each order when clicking on it.
 *  Each order is represented by a [StoreOrderListResponse].
 */
class ProductOrdersFragment : BaseFragment<FragmentProductOrdersBinding>(showBottomNav = true), ProductOrderListAdapter.OnItemClickListener {

    /**
     * Fetches the user orders from the data layer.
     * @see ProductOrdersPresenter
     */
    @Inject
    lateinit var presenter: ProductOrdersPresenter
    /**
     * Replaced on every response; it is kept so clearAdapters can empty the list currently shown.
     */
    private var orderListAdapter: ProductOrderListAdapter? = null
    /**
     * The user for whom orders were last requested. Null means nothing has been requested yet or
     * the user was signed out, and either case makes userHasChanged return true.
     */
    private var user: User? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The orders are fetched in onResume, once this page listens for them.
        if (CustomApplication.application.user == null) setLoginNeededLayout()
    }

    override fun onResume() {
        super.onResume()
        // On the first resume this.user is null, so it counts as a change and orders are fetched.
        // A later resume with an equal user skips this block and keeps the list already shown.
        if (userHasChanged()) {
            restoreDefaultLayout()
            clearAdapters()
            if (CustomApplication.application.user != null) {
                fetchOrders()
            } else setLoginNeededLayout()
        }
    }

    private fun clearAdapters() {
        orderListAdapter?.clearItems()
    }


    private fun setLoginNeededLayout() {
        // Forgotten, so signing in again (even as the same user) reloads the orders.
        user = null
        hideLoading()
        binding.loginNeededButton.visible()
        binding.loginNeededImage.visible()
        binding.loginNeededText.visible()
    }

    private fun setNoProductsLayout() {
        hideLoading()
        binding.noProductsImage.visible()
        binding.noProductsTitle.visible()
        binding.noProductsDescription.visible()
    }

    override fun setListeners() {
        binding.refreshOrderList.setOnRefreshListener {
            // When signed out, the refresh spinner is stopped, since there is nothing to load.
            if (CustomApplication.application.user != null) fetchOrders() else hideLoading()
        }
        binding.loginNeededButton.setOnClickListener {
            // The sign-in result comes back through onActivityResult, matched by its result code.
            @Suppress("DEPRECATION")
            startActivityForResult(
                SignInActivity.getActivityIntent(requireContext()),
                OrdersFragment.OrdersConstants.SIGN_REQUEST_CODE
            )
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the sign-in prompt is hidden here. The orders are left to onResume, which still
        // finds this.user null and so fetches them.
        if (resultCode == OrdersFragment.OrdersConstants.SIGN_RESULT_CODE) {
            if (CustomApplication.application.user != null) {
                restoreDefaultLayout()
            }
        }
    }

    private fun restoreDefaultLayout() {
        binding.loginNeededButton.invisible()
        binding.loginNeededImage.invisible()
        binding.loginNeededText.invisible()
    }

    private fun userHasChanged(): Boolean {
        val user = CustomApplication.application.user
        // With nothing remembered, any state counts as a change, including still being signed out.
        // So every signed-out resume reapplies the sign-in layout.
        if (this.user == null) return true
        return this.user != user
    }


    private fun fetchOrders() {
        showLoading()
        // The user is remembered when the request is made, not when the response arrives.
        CustomApplication.application.user
            ?.let { user ->
                this.user = user
                presenter.fetchOrders()
            }
    }

    private fun initOrderList(products: List<StoreOrderListResponse.Product>) {
        // A new adapter is set on every response, replacing the previous list rather than
        // merging into it.
        binding.noProductsImage.invisible()
        binding.noProductsTitle.invisible()
        binding.noProductsDescription.invisible()
        orderListAdapter = ProductOrderListAdapter(products.toMutableList(), this)
        binding.orderListRecycler.adapter = orderListAdapter
    }

    override fun onOrderSelected(product: StoreOrderListResponse.Product) {
        // Both the store id and the order id must be non-null; if either is missing, the tap does
        // nothing.
        product.order?.storeInfo?.storeId?.let { storeId ->
            product.orderId?.let { orderId ->
                val action = OrdersFragmentDirections
                    .actionOrdersScreenToProductOrderDetail(storeId, orderId)
                findNavController().safeNavigate(action)
            }
        }
    }

    override fun hideLoading() {
        super.hideLoading()
        // The pull-to-refresh spinner is stopped as well, so every path that ends loading also
        // ends a refresh.
        binding.refreshOrderList.isRefreshing = false
    }

    override fun showLoading() {
        // A pull-to-refresh already shows its own spinner, so the base loading indicator is not
        // shown on top of it.
        if (binding.refreshOrderList.isRefreshing) return
        super.showLoading()
    }


    override fun getViewBinding(): FragmentProductOrdersBinding = FragmentProductOrdersBinding.inflate(layoutInflater)

    /**
     * Receives the list of orders when the user past orders are successfully fetched
     */
    @Subscribe
    fun onEvent(productOrderListResponse: StoreOrderListResponse) {
        hideLoading()
        // A null product list and an empty one are treated alike and both show the empty-state
        // layout.
        if (productOrderListResponse.products.isNullOrEmpty()) {
            setNoProductsLayout()
        } else {
            productOrderListResponse.products?.let { initOrderList(it) }
        }
    }
}
