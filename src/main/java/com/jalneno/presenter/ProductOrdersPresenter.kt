package com.jalneno.presenter

import com.data.interactor.OrdersInteractor
import com.jalneno.CustomApplication
import javax.inject.Inject

/** The signed-in user's store orders; results reach the fragment through the EventBus. */
class ProductOrdersPresenter @Inject constructor(private val interactor: OrdersInteractor) {

    fun fetchOrders() = interactor.fetchStoreOrders(CustomApplication.application.user?.email)
}
