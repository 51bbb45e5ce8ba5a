package com.data.model.tickets

import com.google.gson.annotations.SerializedName

/**
 * One ticket as the server sends it. order_status_id: 9 waiting for payment, 15 under analysis,
 * 25 transferred back; other values are valid tickets.
 */
data class MyTicketDetail(
    @SerializedName("id") val ticketId: Int,
    val event_name: String?,
    val date: String?,
    val hour: String?,
    val type: String?,
    val allotment: String?,
    val value: String?,
    val order_id: Int,
    val seat: String?,
    val sender_fullname: String?,
    val description: String?,
    var order_status_id: Int,
    var transfer_created_at: String?,
    val is_owner: Boolean,
    var is_transferable: Boolean,
    var receiver_photo: String?,
    var receiver_email: String?,
    var receiver_fullname: String?,
    var receiver_facebook: String?,
    val qrcode: String
)
