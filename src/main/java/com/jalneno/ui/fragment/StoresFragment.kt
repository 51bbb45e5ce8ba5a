/*
 * Lists the stores in a tab. The presenter's fetch answers with a StoreListResponse on the
 * EventBus; it goes back to the presenter, and initStoreList sets the adapter. A tapped store
 * opens its page by deep link with slide animations.
 */
package com.jalneno.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.data.model.store.Store
import com.data.model.store.server.StoreListResponse
import com.jalneno.R
import com.jalneno.databinding.FragmentStoresBinding
import com.jalneno.presenter.StoresPresenter
import com.jalneno.ui.adapter.HomeStoreListAdapter
import com.jalneno.view.StoresView
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

/** The Stores tab: every store; a tap opens its page as Home does, by the store deep link. */
class StoresFragment : BaseFragment<FragmentStoresBinding>(showBottomNav = true), StoresView,
    HomeStoreListAdapter.OnItemClickListener {

    @Inject
    lateinit var presenter: StoresPresenter

    override fun getViewBinding(): FragmentStoresBinding = FragmentStoresBinding.inflate(layoutInflater)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.takeView(this)
    }

    /** Tabs are built at launch but only the shown one is resumed (on the EventBus): load then. */
    override fun onResume() {
        super.onResume()
        // A set adapter means the list is already loaded, so later resumes do not fetch again.
        if (binding.storeList.adapter == null) presenter.fetchStores()
    }

    fun onStoresReselected() {
        binding.storeList.smoothScrollToPosition(0)
    }

    override fun initStoreList(stores: List<Store>) {
        binding.storeList.adapter = HomeStoreListAdapter(stores.toMutableList(), this)
    }

    override fun onStoreSelected(store: Store) {
        // A store without an id cannot be opened, so the tap is ignored.
        val storeId = store.storeId ?: return
        val options = NavOptions.Builder()
            .setEnterAnim(R.anim.nav_default_enter_anim)
            .setExitAnim(R.anim.nav_default_exit_anim)
            .setPopExitAnim(R.anim.anim_slide_out_right)
            .build()
        findNavController().navigate(Uri.parse("android-app://stores/detail/$storeId"), options)
    }

    @Subscribe
    fun onEvent(response: StoreListResponse) {
        presenter.onStoresLoaded(response)
    }
}
