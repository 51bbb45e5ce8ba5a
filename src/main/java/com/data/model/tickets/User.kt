package com.data.model.tickets

import com.google.gson.annotations.SerializedName

/** The signed-in user. */
data class User(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("cpf") val cpf: String?,
    @SerializedName("phone") val phone: String?,
    @SerializedName("phone_verified") val phoneVerified: Boolean?
)
