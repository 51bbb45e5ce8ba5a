package com.data.model.store

/** A store order being checked out: the store and what the checkout screens choose for it. */
data class StoreCheckout(
    val storeId: Int,
    var addressId: Int? = null,
    var ticketeiraId: Int? = null,
    var paymentCode: String? = null
)
