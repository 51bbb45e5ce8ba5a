/*
 * Fetches ticket and order data from the ticket service and the store service and hands each
 * result to postData. Requests either launch on ioScope or are enqueued with a Retrofit callback.
 * Most failures post the exception and call handleError(null). The two transfer calls go through
 * transferRequest, which posts a plain message and never calls handleError. request and
 * transferRequest hold the shared launch, try and post steps, and the one-line methods only choose
 * the service call and which part of the response is posted.
 */
package com.data.interactor

import com.data.mapper.MyTicketsMapper
import com.data.model.store.server.BaseResponse
import com.data.model.tickets.FetchedTickets
import com.data.model.tickets.server.ServerError
import com.google.gson.Gson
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
                    // The two requests run one after the other. If either throws, no
                    // FetchedTickets is posted, only the exception.
                    val futureTicketsResponse = service.fetchFutureTickets()
                    val pastTicketsResponse = service.fetchPastTickets()

                    val futureTickets = MyTicketsMapper.toFutureTickets(
                        futureTicketsResponse
                    )
                    val pastTickets = MyTicketsMapper.toPastTickets(
                        pastTicketsResponse
                    )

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

    fun getFutureTickets() {
        service.fetchCallFutureTickets().enqueue(object : Callback<MyTicketsResponse> {
            override fun onResponse(
                call: Call<MyTicketsResponse>,
                response: Response<MyTicketsResponse>
            ) {
                // When isSuccess rejects the response, this callback posts nothing. onFailure gets
                // the Throwable that Retrofit reports when no response is delivered.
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

    /** Runs [call] and posts what [result] makes of a successful answer; failures post a ServerException. */
    private fun <T : BaseResponse> request(call: suspend () -> Response<T>, result: (T) -> Any?) {
        ioScope.launch {
            try {
                val response = call()
                // A success with a null body makes !! throw here, and the catch below posts it
                // like any other failure.
                if (isSuccess(response)) postData(result(response.body()!!))
            } catch (e: Exception) {
                postData(e)
                handleError(null)
            }
        }
    }

    /**
     * As [request], but a failure is posted as its message (a String): the transfer sheet shows it
     * under the e-mail, and the ticket screen beneath shows no dialog for it.
     */
    private fun <T : BaseResponse> transferRequest(call: suspend () -> Response<T>, result: (T) -> Any?) {
        ioScope.launch {
            // The message is chosen in this order: the body's own message, then the message field
            // parsed from the JSON error body, then SERVER_ERROR_MESSAGE. For example, an HTTP
            // error whose error body parses to a ServerError with a message posts that message,
            // and an unparsable body falls back to the constant.
            val message = try {
                val response = call()
                val body = response.body()
                // return@launch ends the coroutine right after posting the result, so the fallback
                // post below runs only when the request did not succeed.
                if (response.isSuccessful && body?.success == true) return@launch postData(result(body))
                body?.message ?: response.errorBody()?.string()
                    ?.let { runCatching { Gson().fromJson(it, ServerError::class.java).message }.getOrNull() }
            } catch (e: Exception) {
                // Any thrown exception yields null, so SERVER_ERROR_MESSAGE is posted.
                null
            }
            postData(message ?: SERVER_ERROR_MESSAGE)
        }
    }

    fun checkTransferUser(email: String) = transferRequest({ service.checkTransferUser(email) }) { it.result }

    fun transferTicket(ticketId: Int, receiverUserId: Int) =
        transferRequest({ service.transferTicket(ticketId, mapOf("user_id" to receiverUserId)) }) { it.result }

    /**
     * transferBack, getAutoReview and generateOrderInstallment post the whole response, while
     * fetchOrder posts only its result.
     */
    fun transferBack(ticketId: Int) = request({ service.transferBack(ticketId) }) { it }

    fun getAutoReview(orderId: Int) = request({ service.getAutoReview(orderId) }) { it }

    fun fetchOrder(orderId: String) = request({ service.fetchOrder(orderId) }) { it.result }

    fun generateOrderInstallment(orderId: String, installmentId: Int) =
        request({ service.generateOrderInstallment(orderId, installmentId) }) { it }

    /**
     * This follows the same steps as fetchStoreOrders: it calls the store service, checks the
     * response with isStoreSuccess and posts the body as is.
     */
    fun fetchStoreOrder(storeId: Int, orderId: Int) {
        ioScope.launch {
            try {
                val response = storeService.fetchOrder(storeId, orderId)
                if (isStoreSuccess(response)) postData(response.body())
            } catch (e: Exception) {
                postData(e)
                handleError(null)
            }
        }
    }
}
