package com.data.model.store.server

import com.google.gson.annotations.SerializedName

/** What every API answer carries: whether it worked and, if not, why. */
open class BaseResponse(
    @SerializedName("success") val success: Boolean? = null,
    @SerializedName("error") val error: String? = null,
    @SerializedName("message") val message: String? = null
)
