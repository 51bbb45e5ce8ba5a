package com.data.model.tickets.server

/** A card the user saved (JSON names as the properties). */
data class UserCardResult(
    val id: Int,
    val flag: String,
    val last_digits: String,
    val holder_name: String
)
