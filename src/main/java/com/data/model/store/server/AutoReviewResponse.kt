package com.data.model.store.server

import com.google.gson.annotations.SerializedName

/** Where the user can speed up the analysis of an order. */
class AutoReviewResponse(@SerializedName("result") val result: String?) : BaseResponse()
