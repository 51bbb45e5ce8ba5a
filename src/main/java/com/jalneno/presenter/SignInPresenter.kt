/*
 * Checks the sign-in and phone-verification fields on the device before calling the interactor.
 * Each method first sets or clears every field error it checks, so old errors disappear. Only when
 * no error remains does it show loading and send the request.
 */
package com.jalneno.presenter

import android.util.Patterns
import com.data.interactor.ProfileInteractor
import com.data.model.tickets.server.PhoneVerificationParams
import com.data.model.tickets.server.SignInParams
import com.jalneno.R
import com.jalneno.view.SignInView
import javax.inject.Inject

/** Sign-in and phone verification: checks the fields, then asks the server. */
class SignInPresenter @Inject constructor(private val interactor: ProfileInteractor) {

    private lateinit var view: SignInView

    fun takeView(view: SignInView) {
        this.view = view
    }

    fun signIn(email: String, password: String) {
        val emailError = when {
            email.isBlank() -> R.string.empty_email
            // The email is matched after trimming, and the trimmed email is what gets sent. The
            // password is neither trimmed nor checked beyond being empty.
            !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches() -> R.string.invalid_email
            else -> null
        }
        val passwordError = if (password.isEmpty()) R.string.empty_password else null
        view.setEmailError(emailError)
        view.setPasswordError(passwordError)
        if (emailError != null || passwordError != null) return
        view.showLoading()
        interactor.signIn(SignInParams(email.trim(), password))
    }

    fun sendPhoneCode(phone: String) {
        val digits = phone.filter { it.isDigit() }
        // Only digits count, so input such as "(11) 98765-4321" gives 11 digits and passes. 10 or
        // 11 digits are accepted, and only those digits are sent, with provider "sms".
        view.setPhoneError(if (digits.length in 10..11) null else R.string.invalid_phone)
        if (digits.length !in 10..11) return
        view.showLoading()
        interactor.sendPhoneCode(PhoneVerificationParams(phone = digits, provider = "sms"))
    }

    fun verifyPhone(phone: String, code: String) {
        view.setCodeError(if (code.isBlank()) R.string.empty_code else null)
        if (code.isBlank()) return
        view.showLoading()
        // The phone is cut to digits again here, with no length check, and the code is trimmed.
        interactor.verifyPhone(PhoneVerificationParams(phone = phone.filter { it.isDigit() }, code = code.trim()))
    }
}
