/*
 * Contract for a screen that shows one ProductDetail, with a loading state.
 */
package com.jalneno.view

import com.data.model.store.ProductDetail

interface ProductDetailView {
    fun setProduct(product: ProductDetail)
    fun showLoading()
    fun hideLoading()
}
