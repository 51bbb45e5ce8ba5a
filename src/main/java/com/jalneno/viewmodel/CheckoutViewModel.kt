/*
 * Keeps checkout choices in one ViewModel so every screen sharing it reads the same values. An
 * event order keeps its EventCheckout, coupon, seats token and address in LiveData. A store order
 * exists only once saveAddressId gets a store id; the ticketeira id and payment code are then
 * written into that same StoreCheckout object. The store order id and value are plain fields.
 */
package com.jalneno.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.data.model.store.StoreCheckout
import com.data.model.tickets.EventCheckout
import com.data.model.tickets.Installment

/** What the checkout screens (scoped to the R.id.checkout graph) choose, for an event or a store order. */
class CheckoutViewModel : ViewModel() {
    val eventCheckout = MutableLiveData<EventCheckout>()
    val addressId = MutableLiveData<Int>()
    val couponCode = MutableLiveData<String?>()
    val seatsToken = MutableLiveData<String?>()
    val storeCheckout = MutableLiveData<StoreCheckout>()
    val storeInstallmentList = MutableLiveData<List<Installment>>()
    /**
     * Plain fields, so they cannot be observed; they stay 0 and 0.0 until saved.
     */
    var storeOrderId: Int = 0
    var storeOrderValue: Double = 0.0
    /**
     * Is -1 while no store checkout exists, the same value saveAddressId takes as "not a store
     * order".
     */
    val storeId: Int get() = storeCheckout.value?.storeId ?: -1

    fun isStore(): Boolean = storeCheckout.value != null

    /**
     * Throws a NullPointerException if called before saveEventCheckout.
     */
    fun getEventCheckoutValue(): EventCheckout = eventCheckout.value!!

    fun saveEventCheckout(eventCheckout: EventCheckout) {
        this.eventCheckout.value = eventCheckout
    }

    fun saveCouponCode(couponCode: String) {
        this.couponCode.value = couponCode
    }

    fun saveSeatsToken(seatsToken: String) {
        this.seatsToken.value = seatsToken
    }

    /** The chosen address; for a store order ([storeId] not -1) it also starts the store checkout. */
    fun saveAddressId(addressId: Int, storeId: Int = -1) {
        // Creates a fresh StoreCheckout and replaces any earlier one, so this must come before
        // setStoreTicketeiraId and saveStorePaymentCode.
        if (storeId != -1) storeCheckout.value = StoreCheckout(storeId, addressId)
        this.addressId.value = addressId
    }

    fun setStoreTicketeiraId(id: Int) {
        // Changes the held object in place without setting the LiveData, so observers are not
        // notified. The call does nothing while storeCheckout is null.
        storeCheckout.value?.ticketeiraId = id
    }

    fun saveStorePaymentCode(code: String) {
        storeCheckout.value?.paymentCode = code
    }

    fun saveStoreInstallmentList(list: List<Installment>) {
        storeInstallmentList.value = list
    }

    fun saveStoreOrderId(id: Int) {
        storeOrderId = id
    }

    fun saveStoreOrderValue(value: Double) {
        storeOrderValue = value
    }
}
