/*
 * Contract for a screen that lists Store entries, with a loading state.
 */
package com.jalneno.view

import com.data.model.store.Store

interface StoresView {
    fun initStoreList(stores: List<Store>)
    fun showLoading()
    fun hideLoading()
}
