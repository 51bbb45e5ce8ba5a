package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse
import com.data.model.tickets.PaymentOrderResult
import com.google.gson.annotations.SerializedName

/** The answer to a payment: the order it made. */
class PaymentOrderResponse(@SerializedName("result") val paymentOrderResult: PaymentOrderResult?) : BaseResponse()
