/*
 * Drives the address screen. Fetching and adding show loading and call the interactor, and the
 * list comes back through onAddressesFetched, which hides loading. takeView must run before any
 * other call, since view is lateinit.
 */
package com.jalneno.presenter

import com.data.interactor.CheckoutInteractor
import com.data.model.tickets.server.UserAddress
import com.data.model.tickets.server.UserListAddressResponse
import com.jalneno.R
import com.jalneno.view.AddressView
import javax.inject.Inject

/** The user's addresses: list them, add one, choose one. */
class AddressPresenter @Inject constructor(private val interactor: CheckoutInteractor) {

    private lateinit var view: AddressView

    fun takeView(view: AddressView) {
        this.view = view
    }

    fun fetchAddresses() {
        view.showLoading()
        interactor.fetchUserAddresses()
    }

    fun onAddressesFetched(response: UserListAddressResponse) {
        view.hideLoading()
        view.showAddresses(response.result)
    }

    fun addAddress(zipcode: String, street: String, number: String, city: String, state: String) {
        // Any blank field stops here with an error, before loading is shown.
        if (listOf(zipcode, street, number, city, state).any { it.isBlank() }) return view.showError(R.string.address_fill_all)
        view.showLoading()
        // A new address goes out with id 0.
        interactor.addUserAddress(UserAddress(0, zipcode, street, number, city, state))
    }

    fun onAddressSelected(address: UserAddress) {
        // Only the id moves on to the payment methods step.
        view.showPaymentMethods(address.id)
    }
}
