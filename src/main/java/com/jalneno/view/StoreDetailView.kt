/*
 * Contract for a store's screen: its Store data, its product list and a loading state.
 */
package com.jalneno.view

import com.data.model.store.Store

interface StoreDetailView {
    fun setStoreData(storeDetail: Store)
    fun initProductList(productList: List<Store.Product>)
    fun showLoading()
    fun hideLoading()
}
