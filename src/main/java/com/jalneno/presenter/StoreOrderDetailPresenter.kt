/*
 * Requests one store order by store id and order id, and lays it out on the view once it is
 * loaded.
 */
package com.jalneno.presenter

import com.data.interactor.OrdersInteractor
import com.data.model.store.server.StoreGetOrderResponse
import com.jalneno.view.StoreOrderDetailView
import javax.inject.Inject

/** One store order; the answer comes on the EventBus and is laid out here. */
class StoreOrderDetailPresenter @Inject constructor(private val interactor: OrdersInteractor) {

    private lateinit var view: StoreOrderDetailView

    fun takeView(view: StoreOrderDetailView) {
        this.view = view
    }

    fun getOrderData(storeId: Int, orderId: Int) = interactor.fetchStoreOrder(storeId, orderId)

    fun onOrderLoaded(storeOrder: StoreGetOrderResponse.StoreOrder) {
        view.setStoreData(storeOrder)
        view.initProductList(storeOrder.products.orEmpty())
        view.setupShippingDetails(storeOrder)
        // The payment, status and QR sections are set only for the fields the order carries. A
        // missing products list shows as empty. The view is made visible last, after every section
        // is filled.
        storeOrder.paymentCode?.let { view.setupPaymentDetails(it) }
        storeOrder.orderStatusId?.let { view.setupStatus(it) }
        storeOrder.qrCode?.let { view.setupQrCode(it) }
        view.setVisible()
    }
}
