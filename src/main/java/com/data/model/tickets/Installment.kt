package com.data.model.tickets

import com.google.gson.annotations.SerializedName

/** One way to split a payment: [installment] parts, [amount] the total with interest. */
data class Installment(
    @SerializedName("installment") val installment: Int?,
    @SerializedName("amount") val amount: Double?,
    @SerializedName("description") val description: String
)
