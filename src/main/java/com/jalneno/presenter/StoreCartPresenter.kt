/*
 * Drives the store cart screen. Fetching the cart, changing an item's quantity and applying a
 * coupon each resolve the signed-in user's id, show loading and hand the request to the
 * interactor. onCartFetched lays out a loaded cart and hides loading. takeView must come before
 * any other call, because every method reaches the lateinit view.
 */
package com.jalneno.presenter

import android.view.View
import com.data.interactor.StoreInteractor
import com.data.model.store.server.CartCouponParams
import com.data.model.store.server.EditCartItemParams
import com.data.model.store.server.StoreCartResponse
import com.jalneno.CustomApplication
import com.jalneno.view.StoreCartView
import javax.inject.Inject

class StoreCartPresenter @Inject constructor(private val interactor: StoreInteractor) {

    private lateinit var view: StoreCartView

    fun takeView(view: StoreCartView) {
        this.view = view
    }

    /**
     * Yields the current user's id, or null after sending the view to sign-in. Callers return on
     * null, so a signed-out user starts no request.
     */
    private fun userId(): Int? = CustomApplication.application.user?.id.also { if (it == null) view.startSignIn() }

    fun fetchCart(storeId: Int) {
        val userId = userId() ?: return
        view.showLoading()
        interactor.fetchCart(storeId, userId)
    }

    fun onCartFetched(response: StoreCartResponse) {
        // A response without a cart leaves the view unchanged.
        val cart = response.cart ?: return
        view.submitProductsList(cart.products.orEmpty())
        view.setValues(cart)
        view.initMinimumTaxBalloon()
        view.setVisibility(View.VISIBLE)
        view.hideLoading()
    }

    fun updateItemQuantity(storeId: Int, cartId: Int?, quantity: Int?) {
        val userId = userId() ?: return
        view.showLoading()
        interactor.editCartItem(EditCartItemParams(storeId, userId, cartId, quantity))
    }

    fun onCouponEntered(couponCode: String, storeId: Int) {
        val userId = userId() ?: return
        view.showLoading()
        // Trimming drops stray spaces typed around the code before it is sent.
        interactor.applyCoupon(CartCouponParams(storeId, userId, couponCode.trim()))
    }
}
