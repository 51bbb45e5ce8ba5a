/*
 * Describes one purchasable ticket option: its price, tax, quantity bounds and start date. Only
 * ticket_password is a var, so it can change after construction.
 */
package com.data.model.tickets

import java.util.Date

data class EventPurchaseItem(
    val id: Int,
    val name: String,
    val description: String?,
    val lot: String?,
    val value: Double?,
    val tax: Double?,
    val quantity: Int?,
    val minQuantity: Int,
    val maxQuantity: Int,
    val valueWithTax: Double,
    val startDate: Date?,
    val need_password: Boolean,
    var ticket_password: String?
)
