/*
 * Loads the list of stores. fetchStores shows loading and starts the request, and onStoresLoaded
 * passes the stores to the view and hides loading. takeView must come first.
 */
package com.jalneno.presenter

import com.data.interactor.StoreInteractor
import com.data.model.store.server.StoreListResponse
import com.jalneno.view.StoresView
import javax.inject.Inject

class StoresPresenter @Inject constructor(private val interactor: StoreInteractor) {

    private lateinit var view: StoresView

    fun takeView(view: StoresView) {
        this.view = view
    }

    fun fetchStores() {
        view.showLoading()
        interactor.fetchStores()
    }

    fun onStoresLoaded(response: StoreListResponse) {
        view.initStoreList(response.stores)
        view.hideLoading()
    }
}
