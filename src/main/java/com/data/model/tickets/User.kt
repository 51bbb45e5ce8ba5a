package com.data.model.tickets

import com.data.model.AccountDeleteDetails
import com.data.model.tickets.server.CollegeResult
import com.google.gson.annotations.SerializedName

/** The signed-in user. */
data class User(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("cpf") val cpf: String?,
    @SerializedName("phone") val phone: String?,
    @SerializedName("phone_verified") val phoneVerified: Boolean?,
    @SerializedName("last_name") val lastName: String? = null,
    @SerializedName("photo") val photo: String? = null,
    @SerializedName("born_date") val bornDate: String? = null,
    @SerializedName("gender_id") val genderId: Int? = null,
    @SerializedName("college") val college: CollegeResult? = null,
    @SerializedName("total_events_likes") val totalEventsLikes: Int? = 0,
    @SerializedName("total_agencies_likes") val totalAgenciesLikes: Int? = 0,
    @SerializedName("user_delete") var userDelete: AccountDeleteDetails? = null
)
