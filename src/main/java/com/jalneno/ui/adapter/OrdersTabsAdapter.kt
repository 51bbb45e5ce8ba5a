package com.jalneno.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.jalneno.CustomApplication
import com.jalneno.ui.fragment.ProductOrdersFragment
import com.jalneno.ui.fragment.TicketOrdersFragment

/** The Orders tab's pages: tickets, and store products when the app has a store. */
class OrdersTabsAdapter(fm: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fm, lifecycle) {

    override fun getItemCount(): Int = if (CustomApplication.appHasStore) 2 else 1

    override fun createFragment(position: Int): Fragment =
        if (position == 0) TicketOrdersFragment() else ProductOrdersFragment()
}
