/*
 * STAND-IN for the tap-on-phone card kernel (a device library no public registry serves). Plain:
 * a transaction "reads" one test card held to the phone and answers with its data and an
 * authorisation code for the amount.
 */
package com.symbiotic.taponphone

object Enums {
    enum class AidType { Debit, Credit }
}

object Data {
    data class PaymentData(val cardLastDigits: String, val brand: String, val amount: Double, val rrn: String)
}

class TapOnPhone private constructor() {

    /**
     * Reads the card for [amount] and answers with its data and a verification key (SHA-256 of
     * "rrn:amount in cents"), or with an error message.
     */
    fun makeTransaction(amount: Double, aidType: Enums.AidType, listener: (Data.PaymentData?, String?, String?) -> Unit) {
        if (amount <= 0.0) return listener(null, null, "Valor inválido para pagamento por aproximação")
        val rrn = "%012d".format(System.nanoTime() % 1_000_000_000_000)
        val key = java.security.MessageDigest.getInstance("SHA-256").digest("$rrn:${Math.round(amount * 100)}".toByteArray())
            .joinToString("") { "%02x".format(it) }
        listener(Data.PaymentData(TEST_CARD.takeLast(4), "visa", amount, rrn), key, null)
    }

    companion object {
        private const val TEST_CARD = "4761739001010010"
        private val instance = TapOnPhone()
        @JvmStatic fun getInstance(): TapOnPhone = instance
    }
}
