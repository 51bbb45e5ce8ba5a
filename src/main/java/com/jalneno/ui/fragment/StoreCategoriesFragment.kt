/*
 * Bottom sheet that lists a store's categories and opens a category-filtered store screen for the
 * one picked. `fetchCategories` registers the sheet on the default EventBus and asks the presenter
 * for the list. It may run before the sheet is shown. The `StoreCategoriesResponse` handler stores
 * the list in `categories`. When the view exists and the list is not empty, the handler swaps the
 * empty state for the list. `onViewCreated` builds the list from what was stored, or shows the
 * empty state. The companion `show` replaces any sheet already added under the same tag.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.findNavController
import com.data.model.store.StoreCategory
import com.data.model.store.server.StoreCategoriesResponse
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.jalneno.CustomApplication
import com.jalneno.databinding.FragmentStoreCategoriesBinding
import com.jalneno.extensions.gone
import com.jalneno.extensions.invisible
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.StoreCategoriesPresenter
import com.jalneno.ui.adapter.StoreCategoryListAdapter
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class StoreCategoriesFragment @Inject constructor() : BaseBottomSheetFragment<FragmentStoreCategoriesBinding>(true),
    StoreCategoryListAdapter.OnItemClickListener {

    /**
     * Set only by onEvent and read in onViewCreated and onEvent.
     */
    private var categories: List<StoreCategory>? = null

    @Inject
    lateinit var presenter: StoreCategoriesPresenter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A local copy lets `isNullOrEmpty` smart-cast the mutable property to a non-null list.
        val currentCategories = categories
        if (currentCategories.isNullOrEmpty()) {
            setNoCategoriesLayout()
        } else initCategoriesList(
            StoreCategoryListAdapter(
                currentCategories,
                this
            )
        )
    }

    companion object {
        fun show(manager: FragmentManager, fragment: StoreCategoriesFragment?) {
            try {
                // Finishes earlier transactions first, so a sheet added just before can be found
                // by its tag and removed.
                manager.executePendingTransactions()
                manager.beginTransaction().run {
                    val fragmentPopup = manager.findFragmentByTag("StoreCategoriesFragment")
                    if (fragmentPopup != null) {
                        remove(fragmentPopup)
                    }
                    // With a null `fragment`, `show` is never called, so this transaction is not
                    // committed and any existing sheet stays.
                    addToBackStack(null)
                    manager.executePendingTransactions()
                    fragment?.show(this, "StoreCategoriesFragment")
                }
            } catch (e: Exception) {
                // Failures are recorded and logged but not rethrown, so the caller gets no signal
                // that the sheet was not shown.
                Firebase.crashlytics.recordException(e)
                CustomApplication.logger.e(e.message ?: "Exception", e)
            }
        }
    }

    override fun onCategorySelected(category: StoreCategory) {
        val currentStoreId: Int? = presenter.storeId
        // Nothing happens unless the store id, category id and category name are all non-null.
        currentStoreId?.let { storeId ->
            category.categoryId?.let { categoryId ->
                category.name?.let { categoryName ->
                    val storeDetailAction =
                        StoreDetailFragmentDirections.actionStoreDetailScreenToCategoryFilteredStoreScreen(
                            storeId,
                            categoryId,
                            categoryName
                        )
                    val productDetailAction =
                        ProductDetailFragmentDirections.actionProductDetailScreenToCategoryFilteredStoreScreen(
                            storeId,
                            categoryId,
                            categoryName
                        )
                    val categoryFilteredAction =
                        StoreCategoryFilteredFragmentDirections.actionCategoryFilteredStoreScreenToCategoryFilteredStoreScreen(
                            storeId,
                            categoryId,
                            categoryName
                        )

                    // The sheet can be opened from several screens; use whichever action fits the current destination
                    if (findNavController().safeNavigate(storeDetailAction) ||
                        findNavController().safeNavigate(productDetailAction) ||
                        findNavController().safeNavigate(categoryFilteredAction)
                    )
                        // The `||` chain stops at the first action that navigates. The sheet is
                        // dismissed only then and stays open if no action fits.
                        dismiss()
                }
            }
        }
    }

    private fun initCategoriesList(categoriesAdapter: StoreCategoryListAdapter) {
        binding.categoriesList.adapter = categoriesAdapter
    }

    fun fetchCategories(storeId: Int) {
        // The guard stops a second call from registering the sheet twice on the default bus.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        presenter.fetchCategories(storeId)
    }

    fun isLoaded(): Boolean {
        // An empty list counts as not loaded, the same as no response at all.
        return !categories.isNullOrEmpty()
    }


    private fun setNoCategoriesLayout() {
        hideLoading()
        binding.apply {
            // `invisible` rather than `gone` keeps the title and list holding their space while
            // the empty state shows.
            title.invisible()
            categoriesList.invisible()
            noCategoriesImage.visible()
            noCategoriesTitle.visible()
            noCategoriesDescription.visible()
        }
    }

    override fun getViewBinding(): FragmentStoreCategoriesBinding {
        return FragmentStoreCategoriesBinding.inflate(layoutInflater)
    }

    @Subscribe
    fun onEvent(storeCategoriesResponse: StoreCategoriesResponse) {
        // Always overwritten, even with a null or empty list. In that case the view is left as it
        // was, and the value is used at the next `onViewCreated`.
        categories = storeCategoriesResponse.categories
        // A sheet opened before the answer, and so showing none, shows the categories as they come.
        val currentCategories = categories
        if (view != null && !currentCategories.isNullOrEmpty()) binding.apply {
            title.visible()
            categoriesList.visible()
            noCategoriesImage.gone()
            noCategoriesTitle.gone()
            noCategoriesDescription.gone()
            // Inside `apply`, `this` is the binding, so the listener must be named as the fragment
            // explicitly.
            initCategoriesList(StoreCategoryListAdapter(currentCategories, this@StoreCategoriesFragment))
        }
    }
}
