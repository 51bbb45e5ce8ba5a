/*
 * Runs each store checkout call on ioScope. The body is posted only when isStoreSuccess accepts
 * the response, and exceptions are posted before handleError(). The order value and the order
 * itself are sent as a JsonObject made by body, which copies the checkout's own fields and adds
 * the user's id.
 */
package com.data.interactor

import com.data.DataApplication
import com.data.model.store.server.BaseResponse
import com.data.model.store.server.StoreCreditParams
import com.google.gson.Gson
import com.google.gson.JsonObject
import javax.inject.Inject
import kotlinx.coroutines.launch
import retrofit2.Response

/** The store checkout: order value, payment options, the order, and its credit, billet or Pix payment. */
class StorePaymentInteractor @Inject constructor() : BaseInteractor() {

    private fun <T : BaseResponse> request(request: suspend () -> Response<T>) {
        ioScope.launch {
            try {
                val response = request()
                if (isStoreSuccess(response)) postData(response.body())
            } catch (e: Exception) {
                postData(e)
                handleError()
            }
        }
    }

    /** The store checkout as sent: its own fields and the buyer. */
    private fun body(storeCheckout: Any?) = (Gson().toJsonTree(storeCheckout) as? JsonObject ?: JsonObject()).apply {
        // Added last, so it replaces any user_id in the checkout; when signed out, the value is
        // JSON null.
        addProperty("user_id", DataApplication.dataApplication.user?.id)
    }

    fun getOrderValue(storeCheckout: Any?) = request { storeService.getOrderValue(body(storeCheckout)) }

    fun fetchPaymentOptions(storeId: Int) = request { storeService.fetchPaymentOptions(storeId) }

    fun addOrder(storeCheckout: Any?) = request { storeService.addOrder(body(storeCheckout)) }

    /**
     * The service expects the order id first, so the arguments are swapped here.
     */
    fun fetchCreditInstallments(storeId: Int, orderId: Int) = request { storeService.fetchCreditInstallments(orderId, storeId) }

    fun payCredit(params: StoreCreditParams) = request { storeService.payCredit(params) }

    fun fetchOrder(storeId: Int, orderId: Int) = request { storeService.fetchOrder(storeId, orderId) }

    fun payBillet(orderId: String) = request { storeService.payBillet(orderId) }

    fun payPix(orderId: String) = request { storeService.payPix(orderId) }
}
