/*
 * Shows one store product and adds it to the cart. The presenter's fetch answers with a
 * ProductDetailResponse on the EventBus, and setProduct fills the screen and builds one picker per
 * option that has values; each pick is recorded by option index. Adding sends the picked value
 * ids, and the EditCartResponse either refreshes the cart count or shows the server's message. The
 * count in the bottom bar is fetched again on each resume and arrives as a StoreCartResponse, and
 * both cart actions send a signed-out user to sign-in instead.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.data.model.store.ProductDetail
import com.data.model.store.server.EditCartResponse
import com.data.model.store.server.ProductDetailResponse
import com.data.model.store.server.StoreCartResponse
import com.jalneno.CustomApplication
import com.jalneno.R
import com.jalneno.databinding.FragmentProductDetailBinding
import com.jalneno.databinding.ViewProductOptionBinding
import com.jalneno.extensions.formatBRL
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.ProductDetailPresenter
import com.jalneno.ui.activity.SignInActivity
import com.jalneno.ui.adapter.ProductColorPickAdapter
import com.jalneno.view.ProductDetailView
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

/** A store product: picture, price, description, a choice for each of its options (e.g. colour, size) and adding it to the cart. */
class ProductDetailFragment : BaseFragment<FragmentProductDetailBinding>(), ProductDetailView,
    ProductColorPickAdapter.OnItemClickListener {

    private val args: ProductDetailFragmentArgs by navArgs()

    @Inject
    lateinit var presenter: ProductDetailPresenter

    @Inject
    lateinit var categoriesFragment: StoreCategoriesFragment

    /**
     * Only the options that have values, in product order; pickers and the keys of selectedValues
     * use the same indices.
     */
    private var options = listOf<ProductDetail.Option>()
    private var pickers = listOf<ViewProductOptionBinding>()
    /**
     * Maps an option index to the value picked for it; an option not picked yet has no entry.
     */
    private val selectedValues = mutableMapOf<Int, ProductDetail.Option.ProductOptionValue>()

    override fun getViewBinding(): FragmentProductDetailBinding = FragmentProductDetailBinding.inflate(layoutInflater)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.takeView(this)
        // Fetches only while the name is still empty, so a view that already shows the product is
        // not loaded again.
        if (binding.productName.text.isNullOrEmpty()) presenter.fetchProduct(args.storeId, args.productId)
    }

    override fun onResume() {
        super.onResume()
        // Categories load once for the injected categories fragment, while the cart count is asked
        // for on every resume so it is current after returning to this screen.
        if (!categoriesFragment.isLoaded()) categoriesFragment.fetchCategories(args.storeId)
        presenter.getCart(args.storeId)
    }

    override fun setListeners() {
        super.setListeners()
        binding.floatingButton.setOnClickListener { onAddToCartClicked() }
        binding.bottomBar.categoriesButton.setOnClickListener {
            it.isSelected = true
            StoreCategoriesFragment.show(childFragmentManager, categoriesFragment)
        }
        binding.bottomBar.cartButton.setOnClickListener {
            if (CustomApplication.application.user == null) startSignIn()
            else findNavController().safeNavigate(
                ProductDetailFragmentDirections.actionProductDetailScreenToStoreCartScreen(args.storeId)
            )
        }
    }

    private fun startSignIn() = startActivity(SignInActivity.getActivityIntent(requireContext()))

    /** The server checks the chosen options and the stock, and answers why it refuses. */
    private fun onAddToCartClicked() {
        if (CustomApplication.application.user == null) return startSignIn()
        // Sends only the ids of picked values: values without an id are dropped, and unpicked
        // options send nothing.
        presenter.addToCart(args.storeId, args.productId, selectedValues.values.mapNotNull { it.valueId })
    }

    override fun setProduct(product: ProductDetail) {
        Glide.with(binding.productImage)
            .load(product.image)
            .placeholder(ContextCompat.getDrawable(requireContext(), R.drawable.event_banner_placeholder))
            .centerCrop()
            .into(binding.productImage)
        binding.productName.text = product.name
        binding.productPrice.text = product.price?.formatBRL()
        binding.productDescription.text = product.description
        options = product.options.orEmpty().filter { !it.values.isNullOrEmpty() }
        // Each picker is inflated straight into optionList and given only its own option's values,
        // which is what lets onColorSelect trace a value back to its option.
        pickers = options.map {
            ViewProductOptionBinding.inflate(layoutInflater, binding.optionList, true).apply {
                optionName.text = getString(R.string.store_choose_option, it.name)
                colorList.adapter = ProductColorPickAdapter(it.values.orEmpty(), this@ProductDetailFragment)
            }
        }
    }

    /** The value's own option is the one that lists it. */
    override fun onColorSelect(option: ProductDetail.Option.ProductOptionValue) {
        // Each adapter holds one option's value list, so searching the lists by equality finds the
        // option; e.g. a value from the second option gives index 1.
        val index = options.indexOfFirst { option in it.values.orEmpty() }
        selectedValues[index] = option
        // The picker title changes from the choose prompt to the option name with the chosen
        // value.
        pickers[index].optionName.text = getString(R.string.store_option_selected, options[index].name, option.name)
    }

    private fun updateCartQuantity(quantity: Int) {
        binding.bottomBar.cartQuantity.text = quantity.toString()
        binding.bottomBar.cartQuantity.visible()
    }

    @Subscribe
    fun onEvent(response: ProductDetailResponse) {
        // A response without a product leaves the screen empty but still hides the loading.
        response.product?.let { setProduct(it) }
        hideLoading()
    }

    @Subscribe
    fun onEvent(response: StoreCartResponse) {
        // A missing cart shows 0, and the badge is made visible either way.
        updateCartQuantity(response.cart?.totalItems ?: 0)
    }

    @Subscribe
    fun onEvent(response: EditCartResponse) {
        hideLoading()
        if (response.success == true) {
            Toast.makeText(requireContext(), R.string.store_added_to_cart, Toast.LENGTH_SHORT).show()
            // Refreshes the bottom bar count after a successful add.
            presenter.getCart(args.storeId)
        } else {
            // A failure without a message shows nothing beyond hiding the loading.
            response.message?.let { showErrorDialog(it) }
        }
    }
}
