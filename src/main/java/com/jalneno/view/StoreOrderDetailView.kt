/*
 * Contract for a store order's detail screen. Three calls take parts of a
 * StoreGetOrderResponse.StoreOrder: its products, its store data and its shipping. Three others
 * take a single value: the payment code, the status id or the QR code string. setVisible reveals
 * the screen.
 */
package com.jalneno.view

import com.data.model.store.server.StoreGetOrderResponse

interface StoreOrderDetailView {
    fun initProductList(productList: List<StoreGetOrderResponse.StoreOrder.Product>)
    fun setStoreData(orderData: StoreGetOrderResponse.StoreOrder)
    fun setupShippingDetails(orderData: StoreGetOrderResponse.StoreOrder)
    fun setupPaymentDetails(paymentCode: String)
    fun setupStatus(orderStatusId: Int)
    fun setupQrCode(qrCode: String)
    fun setVisible()
}
