package com.data.model.tickets.server

import com.google.gson.annotations.SerializedName

/** A wallet deposit: its [amount] in reais, the payer's address and "online_billet" or "online_pix". */
data class WalletDepositParams(
    @SerializedName("amount") val amount: Double,
    @SerializedName("address_id") val addressId: Int,
    @SerializedName("transaction_type") val transactionType: String
)
