/*
 * Order detail screen contract, limited to showing and hiding loading.
 */
package com.jalneno.view

interface EventOrderDetailView {
    fun showLoading()
    fun hideLoading()
}
