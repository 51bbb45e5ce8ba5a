/*
 * Shows one store's products limited to a single category, which are fetched by store and category
 * ID from the navigation arguments. StoreDetailPresenter is attached in onViewCreated before the
 * filtered fetch starts. The view callbacks setStoreData and initProductList fill the banner, logo
 * and product list. Two EventBus subscribers take store events: one hands loaded data to the
 * presenter, and the other shows the store header with the no-result state.
 */
package com.jalneno.ui.fragment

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
import com.jalneno.R
import com.jalneno.databinding.FragmentStoreCategoryFilteredBinding
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.StoreDetailPresenter
import com.jalneno.ui.adapter.ProductListAdapter
import com.jalneno.ui.decoration.VerticalSpaceItemDecoration
import com.jalneno.view.StoreDetailView
import org.greenrobot.eventbus.Subscribe
import javax.inject.Inject

/**
 * Acts as the presenter's StoreDetailView and as the product adapter's click listener, so both
 * kinds of callback land in this fragment.
 */
class StoreCategoryFilteredFragment : BaseFragment<FragmentStoreCategoryFilteredBinding>(),
    StoreDetailView, ProductListAdapter.OnItemClickListener {

    private val args: StoreCategoryFilteredFragmentArgs by navArgs()

    @Inject
    lateinit var categoriesFragment: StoreCategoriesFragment

    @Inject
    lateinit var presenter: StoreDetailPresenter

    /**
     * Labels the bottom bar first and attaches the view before asking for the filtered data, so
     * the presenter has a view to report to.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setCategoryName(args.categoryName)

        presenter.takeView(this)

        presenter.getFilteredStoreData(args.storeId, args.categoryId)
    }

    /**
     * The binding is released in onDestroyView after super, so no binding access may happen after
     * this point.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        destroyBinding()
    }

    /**
     * Categories are fetched only while the shared categories fragment reports itself unloaded, so
     * resuming this screen does not refetch a loaded list.
     */
    override fun onResume() {
        super.onResume()
        if (!categoriesFragment.isLoaded()) categoriesFragment.fetchCategories(args.storeId)
    }

    /**
     * The banner is centre-cropped and the logo circle-cropped, each with its own placeholder
     * while it loads; the hidden header section is then revealed.
     */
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

    /**
     * Marks the categories button as selected and shows the active category's name on it, so the
     * filter stays visible.
     */
    private fun setCategoryName(name: String) {
        binding
            .bottomBar
            .categoriesButton
            .let {
                it.text = name
                it.isSelected = true
            }
    }

    override fun setListeners() {
        super.setListeners()

        binding
            .bottomBar
            .categoriesButton
            .setOnClickListener {
                // Sets the selected state again before opening the picker.
                binding.bottomBar.categoriesButton.isSelected = true
                showCategoriesFragment()
            }

    }

    private fun showCategoriesFragment() {
        StoreCategoriesFragment.show(childFragmentManager, categoriesFragment)
    }

    /**
     * An empty list never gets an adapter; it goes to the no-result state, which also stops the
     * loading indicator.
     */
    override fun initProductList(productList: List<Store.Product>) {
        if (productList.isEmpty()) {
            onNoneFound()
        } else {
            binding
                .productListRecycler
                .adapter =
                ProductListAdapter(productList.toMutableList(), this, false, args.storeId)
            // Adds 20 units of vertical spacing between product rows.
            binding
                .productListRecycler
                .addItemDecoration(VerticalSpaceItemDecoration(20))
        }
    }

    /**
     * Opens product detail with both IDs from the adapter row.
     */
    override fun onProductSelected(productId: Int, storeId: Int) {
        findNavController().safeNavigate(
            StoreCategoryFilteredFragmentDirections
                .actionCategoryFilteredStoreScreenToProductDetailScreen(productId, storeId)
        )
    }

    /**
     * The header section is revealed here as well, so the store banner and logo stay visible above
     * the no-result message.
     */
    private fun onNoneFound() {
        hideLoading()
        binding
            .noResult
            .visible()
        setVisible()
    }

    override fun getViewBinding(): FragmentStoreCategoryFilteredBinding =
        FragmentStoreCategoryFilteredBinding.inflate(layoutInflater)

    /**
     * EventBus picks between the two onEvent overloads by parameter type, so StoreLoadedData goes
     * here and a bare Store goes to the other overload.
     */
    @Subscribe
    fun onEvent(storeLoadedData: StoreLoadedData) {
        presenter.onStoreDataLoaded(storeLoadedData)
    }


    /**
     * A Store event fills the header and then switches the screen to the no-result state.
     */
    @Subscribe
    fun onEvent(storeDetail: Store) {
        setStoreData(storeDetail)
        onNoneFound()
    }

}
