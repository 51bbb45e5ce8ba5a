package com.data.model

import com.google.gson.annotations.SerializedName

/** When a scheduled account deletion takes effect. */
data class AccountDeleteDetails(@SerializedName("deleted_at") val deletedAt: String?)
