/*
 * Models the address list the server returns, and the address sent to add one.
 */
package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse
import com.google.gson.annotations.SerializedName

/** The user's addresses (also the answer to adding one). */
class UserListAddressResponse(@SerializedName("result") val result: List<UserAddress>) : BaseResponse()

/**
 * AddressPresenter builds new addresses with id 0, and a chosen address's id goes on to the
 * payment methods.
 */
data class UserAddress(
    @SerializedName("id") val id: Int,
    @SerializedName("zipcode") val zipcode: String,
    @SerializedName("street") val street: String,
    @SerializedName("number") val number: String,
    @SerializedName("city") val city: String,
    @SerializedName("state") val state: String
)
