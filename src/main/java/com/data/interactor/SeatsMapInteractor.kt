/*
 * Loads an event's seat map and reserves chosen seats, each through an enqueued Retrofit callback.
 * A response accepted by isSuccess has its body posted, and a rejected one posts nothing from
 * here. onFailure posts the Throwable and then calls handleError(null).
 */
package com.data.interactor

import com.data.model.tickets.server.EventPurchaseItemParams
import com.data.model.tickets.server.EventSeatsResponse
import com.data.model.tickets.server.SingleResponse
import javax.inject.Inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SeatsMapInteractor @Inject constructor() : BaseInteractor() {
    fun fetchSeats(eventId: String) {
        service.fetchEventSeats(eventId, 0).enqueue(object : Callback<EventSeatsResponse> {
            override fun onResponse(
                call: Call<EventSeatsResponse>,
                response: Response<EventSeatsResponse>
            ) {
                if (isSuccess(response)) {
                    postData(response.body())
                }
            }

            override fun onFailure(call: Call<EventSeatsResponse>, t: Throwable) {
                postData(t)
                handleError(null)
            }
        })
    }

    /**
     * All chosen seats in params go to the server in a single request for eventId, and the
     * SingleResponse body is posted unchanged.
     */
    fun doTicketsReserveWithSeats(eventId: String, params: List<EventPurchaseItemParams>) {
        service.doTicketsReserveWithSeats(eventId, params)
            .enqueue(object : Callback<SingleResponse> {

                override fun onResponse(
                    call: Call<SingleResponse>,
                    response: Response<SingleResponse>
                ) {
                    if (isSuccess(response)) {
                        postData(response.body())
                    }
                }

                override fun onFailure(call: Call<SingleResponse>, t: Throwable) {
                    postData(t)
                    handleError(null)
                }
            })
    }
}
