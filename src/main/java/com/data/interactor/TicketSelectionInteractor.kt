/*
 * Fetches an event's ticket types and sends a ticket reservation, each as an asynchronous Retrofit
 * call whose outcome goes out through postData from BaseInteractor. Success and failure share that
 * one channel: on success the mapped list or the response body is posted, and on failure the
 * Throwable is posted, followed by handleError(null). Callers observe whatever BaseInteractor
 * exposes and tell the cases apart by the type of the posted value.
 */
package com.data.interactor

import com.data.mapper.EventPurchaseMapper
import com.data.model.tickets.server.EventPurchaseItemParams
import com.data.model.tickets.server.EventPurchaseResponse
import com.data.model.tickets.server.SingleResponse
import javax.inject.Inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TicketSelectionInteractor @Inject constructor() : BaseInteractor() {

    /** Posts the event's ticket types as a List<EventPurchaseItem>. */
    fun fetchPurchaseDetails(eventId: String) {
        service.fetchEventTickets(eventId).enqueue(object : Callback<EventPurchaseResponse> {
            override fun onResponse(call: Call<EventPurchaseResponse>, response: Response<EventPurchaseResponse>) {
                // The body is read only after isSuccess passes. A response that isSuccess rejects
                // posts nothing from this callback.
                if (isSuccess(response)) postData(EventPurchaseMapper.toEventPurchase(response.body()!!))
            }

            override fun onFailure(call: Call<EventPurchaseResponse>, t: Throwable) {
                // The Throwable is posted before handleError runs, so observers receive the
                // failure value first.
                postData(t)
                handleError(null)
            }
        })
    }

    /** A refused reservation is posted as the SingleResponse itself, so the screen restores its list. */
    fun doTicketsReserve(params: List<EventPurchaseItemParams>) {
        service.doTicketsReserve(params).enqueue(object : Callback<SingleResponse> {
            override fun onResponse(call: Call<SingleResponse>, response: Response<SingleResponse>) {
                val body = response.body()
                // Only an explicit success == false takes the first branch, and it posts the body
                // even if isSuccess would reject the response. A null body or a null success falls
                // through to isSuccess, which then decides whether the body (possibly null) is
                // posted.
                if (body?.success == false) postData(body) else if (isSuccess(response)) postData(body)
            }

            override fun onFailure(call: Call<SingleResponse>, t: Throwable) {
                postData(t)
                handleError(null)
            }
        })
    }
}
