package com.jalneno.ui

/** Told when the already selected bottom navigation item is tapped again. */
interface MenuReselectionCallback {
    fun onMenuItemReselected(itemId: Int)
}
