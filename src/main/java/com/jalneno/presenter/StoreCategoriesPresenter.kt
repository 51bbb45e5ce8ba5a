/*
 * Remembers the store whose categories were last requested, readable through storeId, and starts
 * that fetch through the interactor.
 */
package com.jalneno.presenter

import com.data.interactor.StoreInteractor
import javax.inject.Inject

class StoreCategoriesPresenter @Inject constructor(private val interactor: StoreInteractor) {

    var storeId: Int? = null
        private set

    fun fetchCategories(storeId: Int) {
        this.storeId = storeId
        interactor.fetchCategories(storeId)
    }
}
