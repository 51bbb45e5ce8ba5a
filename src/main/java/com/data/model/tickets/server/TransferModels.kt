/*
 * Models ticket transfer: checking the receiving user and the transfer record answered for a
 * ticket (MyTicketResponse). It also holds two answers that carry only BaseResponse fields.
 */
package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse
import com.google.gson.annotations.SerializedName

/** The user a ticket is about to be transferred to. */
class TransferCheckUserResult(
    @SerializedName("id") val id: Int,
    @SerializedName("fullname") val fullname: String?,
    @SerializedName("email") val email: String?
)

/**
 * result is null when the answer has nothing under "result".
 */
class TransferCheckUserResponse(@SerializedName("result") val result: TransferCheckUserResult?) : BaseResponse()

/** A done transfer: when, and to whom. */
class MyTicketResult(@SerializedName("ticket_transfer") val ticket_transfer: TicketTransfer) {

    /**
     * The snake_case property names match the JSON keys, and created_at stays an unparsed string.
     */
    class TicketTransfer(
        @SerializedName("created_at") val created_at: String?,
        @SerializedName("receiver_user") val receiver_user: ReceiverUser
    )

    class ReceiverUser(
        @SerializedName("email") val email: String?,
        @SerializedName("fullname") val fullname: String?,
        @SerializedName("facebook") val facebook: String?,
        @SerializedName("facebook_photo") val facebook_photo: String?
    )
}

/**
 * The transfer record sits under "result" and is null when that key is absent.
 */
class MyTicketResponse(@SerializedName("result") val result: MyTicketResult?) : BaseResponse()

class TransferBackResponse : BaseResponse()

class GenerateInstallmentResponse : BaseResponse()
