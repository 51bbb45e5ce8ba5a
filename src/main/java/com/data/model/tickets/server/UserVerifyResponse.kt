package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse
import com.google.gson.annotations.SerializedName

/** Whether the user's phone is verified, as the checkout asks before going on. */
class UserVerifyResponse(@SerializedName("phone_verified") val phoneVerified: Boolean) : BaseResponse()
