/*
 * Enqueues the checkout's Call endpoints with one callback factory. On success it posts the body,
 * or what a caller-supplied lambda picks from it (the result field for the checkout and coupon).
 * On a transport failure it posts the Throwable, then calls handleError(null).
 */
package com.data.interactor

import com.data.model.store.server.BaseResponse
import com.data.model.tickets.server.EventCheckoutResponse
import com.data.model.tickets.server.UserAddress
import com.data.model.tickets.server.UserListAddressResponse
import com.data.model.tickets.server.UserVerifyResponse
import javax.inject.Inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The checkout's calls: the reservation's summary, coupon, user check and addresses. */
class CheckoutInteractor @Inject constructor() : BaseInteractor() {

    /** Posts the EventCheckout. */
    fun fetchEventCheckout(eventId: String) =
        service.fetchEventCheckout(eventId).enqueue(callback<EventCheckoutResponse> { postData(it.result) })

    fun applyCoupon(eventId: String, code: String) =
        service.applyCoupon(eventId, code).enqueue(callback<EventCheckoutResponse> { postData(it.result) })

    fun verifyUser() = service.verifyUser().enqueue(callback<UserVerifyResponse>())

    fun fetchUserAddresses() = service.fetchUserAddresses().enqueue(callback<UserListAddressResponse>())

    fun addUserAddress(address: UserAddress) = service.addUserAddress(address).enqueue(callback<UserListAddressResponse>())

    /** Posts the answer (or what [onSuccess] makes of it); failures come as ServerException. */
    private fun <T : BaseResponse> callback(onSuccess: (T) -> Unit = { postData(it) }) = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // The body is read with !! only after isSuccess passes; when it fails, this callback
            // posts nothing.
            if (isSuccess(response)) onSuccess(response.body()!!)
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            postData(t)
            handleError(null)
        }
    }
}
