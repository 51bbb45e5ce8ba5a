package com.data.model.tickets.server

import com.google.gson.annotations.SerializedName

/** The body of an HTTP error answer. */
data class ServerError(@SerializedName("message") val message: String?)
