/*
 * The reservation's checkout read from "result", with BaseResponse's status fields.
 */
package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse
import com.data.model.tickets.EventCheckout
import com.google.gson.annotations.SerializedName

/**
 * result is non-null in the Kotlin type.
 */
class EventCheckoutResponse(@SerializedName("result") val result: EventCheckout) : BaseResponse()
