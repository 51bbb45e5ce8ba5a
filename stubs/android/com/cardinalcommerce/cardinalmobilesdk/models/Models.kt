/* STAND-IN for the Cardinal Mobile SDK's models (see Cardinal.kt). */
package com.cardinalcommerce.cardinalmobilesdk.models

enum class CardinalActionCode { SUCCESS, NOACTION, FAILURE, CANCEL, ERROR, TIMEOUT }

class ValidateResponse(val actionCode: CardinalActionCode, val errorNumber: Int, private val paid: Payment?) {
    val payment: Payment get() = paid ?: Payment("")

    class Payment(val processorTransactionId: String)
}
