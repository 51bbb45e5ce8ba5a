/*
 * Runs each payment call on ioScope through one request helper. The helper posts what a per-call
 * lambda derives from the body only when isSuccess accepts the response, and on an exception it
 * posts the exception and calls handleError(). Some lambdas make further calls: the cards call is
 * followed by a wallet lookup, and verifyOrder polls until the status changes.
 */
package com.data.interactor

import com.data.model.store.server.BaseResponse
import com.data.model.tickets.UserCardsAndWallet
import com.data.model.tickets.server.CardinalTokenParams
import com.data.model.tickets.server.PaymentParams
import com.data.model.tickets.server.Validate3dsParams
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Response

/** Event payments, 3-D Secure, order verification, the wallet balance and saved cards. */
class PaymentInteractor @Inject constructor() : BaseInteractor() {

    /** Runs [request] off the main thread and posts what [result] makes of a successful answer. */
    private fun <T : BaseResponse> request(request: suspend () -> Response<T>, result: suspend (T) -> Any?) {
        ioScope.launch {
            try {
                val response = request()
                // The result lambda may suspend and return null, in which case null is posted.
                if (isSuccess(response)) postData(result(response.body()!!))
            } catch (e: Exception) {
                postData(e)
                handleError()
            }
        }
    }

    fun doPayment(params: PaymentParams) = request({ service.doPayment(params) }) { it.paymentOrderResult }

    fun fetch3dsToken(params: CardinalTokenParams) = request({ service.fetch3dsToken(params) }) { it.result }

    fun validate3ds(params: Validate3dsParams) = request({ service.validate3ds(params) }) { it }

    fun fetchWalletBalance() = request({ service.fetchPaymentWalletBalance() }) { it.result }

    /**
     * Calls are sequential: the wallet is asked only after the cards succeed, and a failed wallet
     * answer posts null instead of a partial object.
     */
    fun fetchCardsAndWallet() = request({ service.fetchUserCards() }) { cards ->
        val wallet = service.fetchPaymentWalletBalance()
        if (isSuccess(wallet)) UserCardsAndWallet(cards.result, wallet.body()!!.result.balance) else null
    }

    fun fetchUserCards() = request({ service.fetchUserCards() }) { it }

    fun deleteUserCard(cardId: Int) = request({ service.deleteUserCard(cardId) }) { it }

    /** Asks until the order leaves the analysis (status 3), then posts its state. */
    fun verifyOrder(orderId: Int) = request({ service.verifyOrder(orderId) }) { answer ->
        var verify = answer
        // Example: the first answer has status 3, so it waits 1000 ms and asks again; a next
        // answer with status 1 ends the loop and posts that result. This repeats for as long as
        // the status stays 3.
        while (verify.result?.statusId == STATUS_UNDER_ANALYSIS) {
            delay(POLL_INTERVAL_MS)
            val next = service.verifyOrder(orderId)
            // Posts null as soon as a repeated check fails.
            if (!isSuccess(next)) return@request null
            verify = next.body()!!
        }
        verify.result
    }

    companion object {
        const val STATUS_UNDER_ANALYSIS = 3
        const val POLL_INTERVAL_MS = 1000L
    }
}
