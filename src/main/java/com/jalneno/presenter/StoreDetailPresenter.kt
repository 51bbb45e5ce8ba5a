/*
 * Loads a store page, either whole or narrowed to one category, and keeps the last store id so
 * getCart can fetch that store's cart. Both load paths show loading first. onStoreDataLoaded fills
 * the store header and product list and then hides loading.
 */
package com.jalneno.presenter

import com.data.interactor.StoreInteractor
import com.data.model.store.StoreLoadedData
import com.jalneno.CustomApplication
import com.jalneno.view.StoreDetailView
import javax.inject.Inject

/** A store page, whole or filtered by category; remembers the store for the cart badge. */
class StoreDetailPresenter @Inject constructor(private val interactor: StoreInteractor) {

    private lateinit var view: StoreDetailView
    /**
     * This is null until a store page has been requested, and getCart does nothing before then.
     */
    private var storeId: Int? = null

    fun takeView(view: StoreDetailView) {
        this.view = view
    }

    fun getStoreData(storeId: Int) {
        this.storeId = storeId
        view.showLoading()
        interactor.fetchStoreData(storeId)
    }

    fun getFilteredStoreData(storeId: Int, categoryId: Int) {
        this.storeId = storeId
        view.showLoading()
        interactor.fetchStoreData(storeId, categoryId)
    }

    /** Only a signed-in user has a cart. */
    fun getCart() {
        val userId = CustomApplication.application.user?.id ?: return
        storeId?.let { interactor.fetchCart(it, userId) }
    }

    fun onStoreDataLoaded(data: StoreLoadedData) {
        view.setStoreData(data.store)
        view.initProductList(data.products)
        view.hideLoading()
    }
}
