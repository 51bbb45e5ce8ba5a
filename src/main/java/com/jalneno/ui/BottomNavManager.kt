/*
 * Keeps one NavHostFragment per bottom-navigation tab inside a single container and switches which
 * one is visible, instead of replacing fragments. On construction it seeds the tab history with
 * home and then creates or reuses each host by tag. It records each graph's start destination and
 * tag, keyed by graph id, and shows and resumes only the selected tab's host. Menu clicks swap the
 * visible host in one transaction and publish the new controller through selectedNavController.
 * onBackPressed walks the history back across tabs, and the activity must forward save and restore
 * so that history survives recreation.
 */
package com.jalneno.ui

import android.os.Bundle
import android.util.SparseArray
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalneno.R

class BottomNavManager(
    private val fragmentManager: FragmentManager,
    private val containerId: Int,
    private val bottomNavigationView: BottomNavigationView,
    private val callback: MenuReselectionCallback
) {

    companion object {
        /**
         * Bundle key under which the tab history is saved and read back.
         */
        private const val KEY_NAV_HISTORY = "nav_history"
    }

    /**
     * Position in this list becomes the index in each fragment tag, so home is always tagged
     * BottomNavManager#0.
     */
    private val navGraphIds =
        listOf(
            R.navigation.home,
            R.navigation.events,
            R.navigation.stores,
            R.navigation.orders,
            R.navigation.profile
        )

    /**
     * Click handling looks this map up by menu item id, so each menu item id must equal the id of
     * its graph.
     */
    private val graphIdToTagMap = SparseArray<String>()

    /**
     * Used by onBackPressed to tell whether the current tab is sitting on its own root
     * destination.
     */
    private var navGraphStartDestinations = mutableMapOf<Int, Int>()

    private var navHistory = BottomNavHistory()

    /**
     * Replaced on every tab switch; observers see each new controller.
     */
    var selectedNavController = MutableLiveData<NavController>()

    init {
        // Pushed before the hosts are built so the history always starts on the home tab.
        navHistory.push(R.id.home)
        setupNavController()
    }

    /**
     * The listener is attached only to the controller current at call time and is not moved on
     * later tab switches.
     */
    fun onBottomNavChanged(listener: NavController.OnDestinationChangedListener) {
        selectedNavController.value?.addOnDestinationChangedListener(
            listener
        )
    }

    fun setupNavController() {
        // Cleared so a repeated call rebuilds both maps without stale entries.
        navGraphStartDestinations.clear()
        graphIdToTagMap.clear()
        createNavHostFragmentsForGraphs()
        setupItemClickListener(bottomNavigationView)
    }

    private fun createNavHostFragmentsForGraphs() {
        navGraphIds.forEachIndexed { index, navGraphId ->
            val fragmentTag = getFragmentTag(index)
            val fragment = obtainNavHostFragment(fragmentTag, navGraphId)
            // The id is read from the inflated graph, not the navigation resource id, because that
            // is what gets matched against menu item ids.
            val graphId = fragment.navController.graph.id
            navGraphStartDestinations[graphId] = fragment.navController.graph.startDestinationId
            graphIdToTagMap.put(graphId, fragmentTag)
            // For example, with the orders item selected, only index 3 is shown and the other four
            // hosts are hidden.
            if (bottomNavigationView.selectedItemId == graphId) {
                selectedNavController.value = fragment.navController
                showNavHostFragment(fragment, index == 0)
            } else {
                // Hidden hosts are capped at STARTED so only the visible tab reaches RESUMED.
                hideNavHostFragment(fragment)
            }
        }
    }

    private fun setupItemClickListener(navigationView: BottomNavigationView) {
        val menu = navigationView.menu
        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)
            // Returning true consumes the click, so the menu's default selection handling does not
            // also run.
            menuItem.setOnMenuItemClickListener {
                when {
                    // Tapping the tab already checked changes no fragments and only notifies the
                    // callback.
                    menuItem.isChecked -> callback.onMenuItemReselected(menuItem.itemId)
                    // Once state is saved, committing a transaction throws IllegalStateException,
                    // so the click is swallowed.
                    fragmentManager.isStateSaved -> return@setOnMenuItemClickListener true
                    else -> {
                        menuItem.isChecked = true
                        navHistory.push(menuItem.itemId)
                        val selectedNavHostFragmentTag = graphIdToTagMap.get(menuItem.itemId)
                        val selectedFragment =
                            fragmentManager.findFragmentByTag(selectedNavHostFragmentTag) as NavHostFragment
                        val transaction = fragmentManager.beginTransaction()
                            .setCustomAnimations(
                                R.anim.nav_default_enter_anim,
                                R.anim.nav_default_exit_anim,
                                R.anim.nav_default_pop_enter_anim,
                                R.anim.nav_default_pop_exit_anim
                            )
                            .show(selectedFragment)
                            .setMaxLifecycle(selectedFragment, Lifecycle.State.RESUMED)
                            .setPrimaryNavigationFragment(selectedFragment)
                        // Hide every other tab's host fragment
                        for (index in 0 until graphIdToTagMap.size()) {
                            val tag = graphIdToTagMap.valueAt(index)
                            if (tag != selectedNavHostFragmentTag) {
                                val fragment = fragmentManager.findFragmentByTag(tag)
                                // The non-null assertion relies on createNavHostFragmentsForGraphs
                                // having added a fragment for every tag in the map.
                                transaction.hide(fragment!!).setMaxLifecycle(fragment, Lifecycle.State.STARTED)
                            }
                        }
                        // Unlike setup, this commit is asynchronous, and the controller is
                        // published right after it.
                        transaction.commit()
                        selectedNavController.value = selectedFragment.navController
                    }
                }
                return@setOnMenuItemClickListener true
            }
        }
    }

    /**
     * performIdentifierAction fires the item's click listener, so going back runs the same path as
     * a tap; ids missing from the menu are ignored.
     */
    private fun selectItem(itemId: Int) {
        val item = bottomNavigationView.menu.findItem(itemId)
        item?.let {
            bottomNavigationView.menu.performIdentifierAction(itemId, 0)
        }
    }

    /**
     * Returns true only when it handled back by switching tabs. For example, on the events tab at
     * its start destination with history home then events, it pops events, selects home and
     * returns true. Deeper inside a tab it returns false so the NavController pops instead.
     */
    fun onBackPressed(): Boolean {
        if (navHistory.isNotEmpty()) {
            selectedNavController.value?.let {
                // A null current destination counts as being at the root.
                if (it.currentDestination != null &&
                    it.currentDestination?.id != navGraphStartDestinations[bottomNavigationView.selectedItemId]
                ) {
                    return false
                }
                // On the home tab, back is never consumed here.
                if (isFirstTab()) return false

                navHistory.pop(bottomNavigationView.selectedItemId)
                selectItem(navHistory.current())
                return true
            }
        }
        return false
    }

    fun onSaveInstanceState(outState: Bundle?) {
        outState?.putParcelable(KEY_NAV_HISTORY, navHistory)
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            // Replaces the history seeded in init with the saved one.
            navHistory = it.getParcelable<BottomNavHistory>(KEY_NAV_HISTORY) as BottomNavHistory
        }
    }

    /**
     * The index matches the position in navGraphIds; the result is null if that host has not been
     * added yet.
     */
    fun getNavHostFragment(index: Int): NavHostFragment? {
        return fragmentManager.findFragmentByTag(getFragmentTag(index)) as NavHostFragment?
    }

    private fun isOnBackStack(manager: FragmentManager, backStackName: String): Boolean {
        manager.apply {
            for (i in 0 until backStackEntryCount) {
                if (getBackStackEntryAt(i).name == backStackName) return true
            }
        }
        return false
    }

    private fun isFirstTab(): Boolean {
        return bottomNavigationView.selectedItemId == R.id.home
    }

    private fun showNavHostFragment(navHostFragment: NavHostFragment, isPrimaryNavFragment: Boolean) {
        fragmentManager.beginTransaction().apply {
            if (isPrimaryNavFragment) setPrimaryNavigationFragment(navHostFragment)
            show(navHostFragment)
            setMaxLifecycle(navHostFragment, Lifecycle.State.RESUMED)
            // commitNow applies the change before returning, so the next host in the setup loop
            // sees it.
            commitNow()
        }
    }

    private fun hideNavHostFragment(navHostFragment: NavHostFragment) {
        fragmentManager.beginTransaction().apply {
            hide(navHostFragment)
            setMaxLifecycle(navHostFragment, Lifecycle.State.STARTED)
            commitNow()
        }
    }

    private fun obtainNavHostFragment(
        fragmentTag: String,
        navGraphId: Int
    ): NavHostFragment {
        // After recreation the FragmentManager restores hosts under their tags, and reusing them
        // avoids stacking duplicates in the container.
        val existingFragment = fragmentManager.findFragmentByTag(fragmentTag) as NavHostFragment?
        existingFragment?.run { return existingFragment }
        val navHostFragment = NavHostFragment.create(navGraphId)
        fragmentManager.beginTransaction()
            .add(containerId, navHostFragment, fragmentTag)
            .commitNow()
        return navHostFragment
    }

    fun getFragmentTag(index: Int): String {
        // For example, index 2 gives "BottomNavManager#2".
        return "BottomNavManager#$index"
    }
}
