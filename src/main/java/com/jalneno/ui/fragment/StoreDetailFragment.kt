/*
 * Shows a store's banner, logo, product list and a bottom bar with a categories picker and a cart
 * badge. When the arguments carry a valid product ID, the fragment first sends the user to that
 * product on a fresh creation. The store data is fetched once, and isLoaded tells whether the
 * product recycler already has an adapter. Each resume asks the presenter for the cart, and the
 * badge changes when a StoreCartResponse event arrives. The cart button asks for sign-in through
 * SignInActivity when no user is set, and tries again when sign-in reports success.
 */
package com.jalneno.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.data.model.store.Store
import com.data.model.store.StoreLoadedData
import com.data.model.store.server.StoreCartResponse
import com.jalneno.CustomApplication
import com.jalneno.R
import com.jalneno.databinding.FragmentStoreDetailBinding
import com.jalneno.extensions.isValid
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.StoreDetailPresenter
import com.jalneno.ui.activity.SignInActivity
import com.jalneno.ui.adapter.ProductListAdapter
import com.jalneno.ui.decoration.VerticalSpaceItemDecoration
import com.jalneno.view.StoreDetailView
import org.greenrobot.eventbus.Subscribe
import javax.inject.Inject

class StoreDetailFragment : BaseFragment<FragmentStoreDetailBinding>(), StoreDetailView,
    ProductListAdapter.OnItemClickListener {

    private val args: StoreDetailFragmentArgs by navArgs()
    /**
     * Both IDs are read from the arguments lazily, on first use.
     */
    private val productId by lazy { args.productId }
    private val storeId by lazy { args.storeId }

    @Inject
    lateinit var categoriesFragment: StoreCategoriesFragment

    @Inject
    lateinit var presenter: StoreDetailPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opens the product straight away when one was passed in the arguments
        if (savedInstanceState == null && productId.isValid()) {
            onProductSelected(productId, storeId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter.takeView(this)

        // Skips the fetch when initProductList has already set an adapter on this binding.
        if (!isLoaded()) {
            presenter.getStoreData(storeId)
        }
    }

    /**
     * Releases the binding in onDestroy rather than onDestroyView; isLoaded reads the adapter from
     * this binding.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyBinding()
    }

    override fun hideLoading() {
        // Scrolls back to the top before the loading state is removed, so loaded content is shown
        // from its start.
        binding.nestedScrollView.scrollTo(0, 0)
        super.hideLoading()
    }

    override fun onResume() {
        super.onResume()
        if (!categoriesFragment.isLoaded()) categoriesFragment.fetchCategories(storeId)
        // Runs on every resume, so the badge reflects cart changes made on other screens such as
        // the cart or product detail.
        presenter.getCart()
    }

    private fun isLoaded() = binding.productListRecycler.adapter != null

    override fun setStoreData(storeDetail: Store) {
        Glide
            .with(binding.storeBanner.context)
            .load(storeDetail.banner)
            .placeholder(ContextCompat.getDrawable(requireContext(), R.drawable.event_banner_placeholder))
            .transition(DrawableTransitionOptions.withCrossFade())
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .centerCrop()
            .into(binding.storeBanner)
        Glide
            .with(binding.agencyLogo.context)
            .load(storeDetail.logo)
            .placeholder(ContextCompat.getDrawable(requireContext(), R.drawable.agency_logo_placeholder))
            .transition(DrawableTransitionOptions.withCrossFade())
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .circleCrop()
            .into(binding.agencyLogo)
        setVisible()
    }

    private fun setVisible() {
        binding.constraintTwo.visible()
        binding.imagesGroup.visible()
    }

    override fun setListeners() {
        super.setListeners()

        binding
            .bottomBar
            .categoriesButton
            .setOnClickListener {
                binding.bottomBar.categoriesButton.isSelected = true
                showCategoriesFragment()
            }

        binding
            .bottomBar
            .cartButton
            .setOnClickListener { onCartButtonClicked() }
    }

    private fun showCartFragment() {
        findNavController().safeNavigate(
            StoreDetailFragmentDirections.actionStoreDetailScreenToStoreCartScreen(storeId)
        )
    }

    private fun onCartButtonClicked() {
        // With no signed-in user, the cart is never opened directly.
        if (CustomApplication.application.user != null) {
            showCartFragment()
        } else {
            startSignIn()
        }
    }

    /**
     * Request code 1 is the value onActivityResult matches on when sign-in returns.
     */
    private fun startSignIn() =
        startActivityForResult(
            SignInActivity.getActivityIntent(requireContext()),
            1
        )

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On success the user check runs again. The cart opens only if a user is now set;
        // otherwise sign-in starts over.
        if (requestCode == 1 && resultCode == SignInActivity.SIGNED_IN) {
            onCartButtonClicked()
        }
    }

    private fun showCategoriesFragment() {
        StoreCategoriesFragment.show(childFragmentManager, categoriesFragment)
    }

    /**
     * Unlike the filtered screen, an empty list still gets an adapter, which also makes isLoaded
     * true.
     */
    override fun initProductList(productList: List<Store.Product>) {
        binding
            .productListRecycler
            .adapter =
            ProductListAdapter(productList.toMutableList(), this, false, storeId)
        binding
            .productListRecycler
            .addItemDecoration(VerticalSpaceItemDecoration(20))
    }

    override fun onProductSelected(productId: Int, storeId: Int) {
        findNavController()
            .safeNavigate(
                StoreDetailFragmentDirections
                    .actionStoreDetailScreenToProductDetailScreen(productId, storeId)
            )
    }

    /**
     * The badge is made visible even for 0, so an emptied cart shows "0" rather than hiding.
     */
    private fun updateCartQuantity(quantity: Int) {
        binding.bottomBar.cartQuantity.text = quantity.toString()
        binding.bottomBar.cartQuantity.visible()
    }

    @Subscribe
    fun onEvent(storeLoadedData: StoreLoadedData) {
        presenter.onStoreDataLoaded(storeLoadedData)
    }

    @Subscribe
    fun onEvent(storeCartResponse: StoreCartResponse) {
        // A null cart or an empty product list shows 0. Otherwise totalItems is shown, for example
        // 3 gives "3". A null totalItems leaves the badge unchanged.
        if (storeCartResponse.cart?.products.isNullOrEmpty()) {
            updateCartQuantity(0)
        } else {
            storeCartResponse.cart?.totalItems?.let { updateCartQuantity(it) }
        }
    }

    override fun getViewBinding(): FragmentStoreDetailBinding =
        FragmentStoreDetailBinding.inflate(layoutInflater)

}
