/*
 * Shows order lists in a view pager with tabs. pagesArray is fixed when the fragment is built: it
 * has two titles when CustomApplication.appHasStore is true and only "Ingressos" otherwise. In the
 * one-title case the tab strip is hidden. onCreate wires the adapter and the tab mediator.
 * onResume moves back to the first tab whenever no user is signed in.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayoutMediator
import com.jalneno.CustomApplication
import com.jalneno.databinding.FragmentOrdersBinding
import com.jalneno.extensions.gone
import com.jalneno.ui.adapter.OrdersTabsAdapter

class OrdersFragment: BaseFragment<FragmentOrdersBinding>(
    registerBus = false, showBottomNav = true) {

    object OrdersConstants {
        const val SIGN_REQUEST_CODE = 1
        const val SIGN_RESULT_CODE = 1
    }

    /**
     * The mediator looks up titles here by page position, so there must be an entry for every page
     * the adapter reports.
     */
    private val pagesArray: Array<String> =
        if (CustomApplication.appHasStore) {
            arrayOf("Ingressos", "Produtos")
        } else {
            arrayOf("Ingressos")
        }

    private val tabsAdapter by lazy {
        OrdersTabsAdapter(childFragmentManager, lifecycle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.viewPager.apply {
            adapter = tabsAdapter
            // Turning off save stops the pager from saving and restoring its own state, such as
            // the current page.
            isSaveEnabled = false
        }

        // attach() creates one tab per adapter page and keeps tab selection and page swipes in
        // step.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) {
                tab, position -> tab.text = pagesArray[position]
        }.attach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!CustomApplication.appHasStore) {
            binding.tabLayout.gone()
        }
    }

    override fun onResume() {
        super.onResume()

        // With no signed-in user, the first tab ("Ingressos") is selected again on each resume.
        if (CustomApplication.application.user == null) {
            binding.tabLayout.getTabAt(0)?.select()
        }
    }

    fun onOrdersReselected() {
    }

    override fun getViewBinding(): FragmentOrdersBinding {
        return FragmentOrdersBinding.inflate(layoutInflater)
    }

}
