/*
 * Loads a store product and adds it to the signed-in user's cart. fetchProduct and addToCart show
 * loading before calling the interactor. getCart and addToCart read the user id from the
 * application and do nothing when no user is signed in.
 */
package com.jalneno.presenter

import com.data.interactor.StoreInteractor
import com.data.model.store.server.AddCartItemParams
import com.jalneno.CustomApplication
import com.jalneno.view.ProductDetailView
import javax.inject.Inject

class ProductDetailPresenter @Inject constructor(private val interactor: StoreInteractor) {

    private lateinit var view: ProductDetailView

    fun takeView(view: ProductDetailView) {
        this.view = view
    }

    fun fetchProduct(storeId: Int, productId: Int) {
        view.showLoading()
        interactor.fetchProduct(storeId, productId)
    }

    fun getCart(storeId: Int) {
        val userId = CustomApplication.application.user?.id ?: return
        interactor.fetchCart(storeId, userId)
    }

    fun addToCart(storeId: Int, productId: Int, valueIds: List<Int>) {
        val userId = CustomApplication.application.user?.id ?: return
        view.showLoading()
        // Always adds one unit, with the chosen option value ids.
        interactor.addCartItem(AddCartItemParams(storeId, userId, productId, 1, valueIds))
    }
}
