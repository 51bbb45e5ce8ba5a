/*
 * Reads the wallet's history from the "transactions" array inside the "result" object, one
 * WalletTransaction per move.
 */
package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse
import com.google.gson.annotations.SerializedName

/**
 * The list sits one level down, inside result, not directly under it.
 */
class WalletHistoryResponse(@SerializedName("result") val result: Result) : BaseResponse() {
    class Result(@SerializedName("transactions") val transactions: List<WalletTransaction>)
}

/** One move of the wallet: positive in (deposit), negative out (payment). */
data class WalletTransaction(
    @SerializedName("id") val id: Int,
    @SerializedName("amount") val amount: Double,
    @SerializedName("description") val description: String?,
    @SerializedName("created_at") val createdAt: String?
)
