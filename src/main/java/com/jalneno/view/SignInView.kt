package com.jalneno.view

interface SignInView {
    /** Shows [messageRes] under the e-mail (or password) field; null clears it. */
    fun setEmailError(messageRes: Int?)
    fun setPasswordError(messageRes: Int?)
    fun setPhoneError(messageRes: Int?)
    fun setCodeError(messageRes: Int?)
    fun showLoading()
}
