package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse
import com.data.model.tickets.User
import com.google.gson.annotations.SerializedName

/** The user, as sign-in (with its token), profile edits and phone verification answer it. */
class UserResponse(
    @SerializedName("user") val user: User,
    @SerializedName("token") val token: String? = null
) : BaseResponse()

data class SignInParams(@SerializedName("email") val email: String, @SerializedName("password") val password: String)

data class EditUserParams(
    @SerializedName("cpf") val cpf: String?,
    @SerializedName("born_date") val bornDate: String,
    @SerializedName("gender_id") val genderId: Int?,
    @SerializedName("college_id") val collegeId: Int?
)

/** The answer to a request for a phone verification code. */
class PhoneCodeResponse : BaseResponse()
