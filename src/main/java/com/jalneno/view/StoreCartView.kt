/*
 * Contract for the store cart screen. It takes the cart items and a StoreCartResponse.Cart for its
 * values, and it shows loading and visibility states. It can also send the user to sign-in or to
 * the address view.
 */
package com.jalneno.view

import com.data.model.store.StoreCartItem
import com.data.model.store.server.StoreCartResponse

interface StoreCartView {
    fun submitProductsList(products: List<StoreCartItem>)
    fun setValues(cartResult: StoreCartResponse.Cart)
    fun initMinimumTaxBalloon()
    fun startSignIn()
    fun showUserAddressView()
    fun setVisibility(visibility: Int)
    fun showLoading()
    fun hideLoading()
}
