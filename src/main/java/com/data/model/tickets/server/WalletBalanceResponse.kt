/*
 * Reads the wallet balance, nested first under "result" and then under "balance".
 */
package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse
import com.google.gson.annotations.SerializedName

class WalletBalanceResponse(@SerializedName("result") val result: Result) : BaseResponse() {
    data class Result(@SerializedName("balance") val balance: Double)
}
