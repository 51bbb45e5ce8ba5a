/*
 * Address screen contract: loading, the address list, an Int error, and going on with an address
 * id.
 */
package com.jalneno.view

import com.data.model.tickets.server.UserAddress

interface AddressView {
    fun showLoading()
    fun hideLoading()
    fun showAddresses(addresses: List<UserAddress>)
    fun showError(error: Int)
    fun showPaymentMethods(addressId: Int)
}
