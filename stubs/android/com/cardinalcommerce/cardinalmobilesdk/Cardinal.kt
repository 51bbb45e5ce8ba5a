/*
 * STAND-IN for the Cardinal Mobile SDK (3-D Secure), which no public registry serves. Plain: setup
 * succeeds for any server JWT and every challenge is completed at once, answering with the
 * challenge payload as the processor transaction id, which the server then validates.
 */
package com.cardinalcommerce.cardinalmobilesdk

import android.app.Activity
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalActionCode
import com.cardinalcommerce.cardinalmobilesdk.models.ValidateResponse
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalInitService
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalValidateReceiver

class Cardinal private constructor() {

    fun init(serverJwt: String, service: CardinalInitService) {
        if (serverJwt.isBlank()) service.onValidated(ValidateResponse(CardinalActionCode.ERROR, 1001, null), null)
        else service.onSetupCompleted("session-" + serverJwt.hashCode())
    }

    fun cca_continue(transactionId: String?, payload: String?, activity: Activity, receiver: CardinalValidateReceiver) {
        val response = if (transactionId == null || payload == null) ValidateResponse(CardinalActionCode.ERROR, 1002, null)
        else ValidateResponse(CardinalActionCode.SUCCESS, 0, ValidateResponse.Payment(payload))
        activity.runOnUiThread { receiver.onValidated(activity, response, null) }
    }

    companion object {
        private val instance = Cardinal()
        @JvmStatic fun getInstance(): Cardinal = instance
    }
}
