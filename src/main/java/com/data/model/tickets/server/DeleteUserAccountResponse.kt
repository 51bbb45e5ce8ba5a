/*
 * Answers to deleting and recovering the user's account. The deletion answer says when it takes
 * effect.
 */
package com.data.model.tickets.server

import com.data.model.AccountDeleteDetails
import com.data.model.store.server.BaseResponse
import com.google.gson.annotations.SerializedName

class DeleteUserAccountResponse(@SerializedName("result") val deleteDetails: AccountDeleteDetails?) : BaseResponse()

/**
 * Recovery carries only BaseResponse status.
 */
class RecoverUserAccountResponse : BaseResponse()
