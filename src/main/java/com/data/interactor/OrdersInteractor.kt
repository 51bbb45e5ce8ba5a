package com.data.interactor

import com.data.mapper.MyTicketsMapper
import com.data.model.tickets.FetchedTickets
import com.data.model.tickets.server.MyTicketsResponse
import javax.inject.Inject
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrdersInteractor @Inject constructor() : BaseInteractor() {

    fun getAllTickets() {
        ioScope.launch {
            coroutineScope {
                try {
                    // The two requests run one after another, and the past list is fetched only
                    // after the future list returns.
                    val futureTicketsResponse = service.fetchFutureTickets()
                    val pastTicketsResponse = service.fetchPastTickets()

                    val futureTickets = MyTicketsMapper.toFutureTickets(
                        futureTicketsResponse
                    )
                    val pastTickets = MyTicketsMapper.toPastTickets(
                        pastTicketsResponse
                    )

                    // A single combined result is posted; if either request or mapping throws,
                    // only the exception is posted.
                    postData(
                        FetchedTickets(
                            futureTickets = futureTickets,
                            pastTickets = pastTickets
                        )
                    )
                } catch (e: Exception) {
                    postData(e)
                    handleError(null)
                }
            }
        }
    }

    /**
     * Uses a Retrofit callback, so the result is posted from the callback rather than a coroutine.
     */
    fun getFutureTickets() {
        service.fetchCallFutureTickets().enqueue(object : Callback<MyTicketsResponse> {
            override fun onResponse(
                call: Call<MyTicketsResponse>,
                response: Response<MyTicketsResponse>
            ) {
                // When isSuccess rejects the response, nothing is posted.
                if (isSuccess(response)) {
                    postData(MyTicketsMapper.toFutureTickets(response.body()))
                }
            }

            override fun onFailure(call: Call<MyTicketsResponse>, t: Throwable) {
                postData(t)
                handleError(null)
            }
        })
    }

    /** The store orders of the customer with this e-mail. */
    fun fetchStoreOrders(email: String?) {
        ioScope.launch {
            try {
                val response = storeService.fetchStoreOrders(email)
                if (isStoreSuccess(response)) postData(response.body())
            } catch (e: Exception) {
                postData(e)
                handleError(null)
            }
        }
    }
}
