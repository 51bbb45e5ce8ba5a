/*
 * Signs the user in with e-mail and password. The button passes both fields to the presenter,
 * which reports field errors back through setEmailError and setPasswordError. While resumed, the
 * activity handles two events. A UserResponse saves the token and the user and finishes with
 * SIGNED_IN. A ServerException has its message shown in a dialog.
 */
package com.jalneno.ui.activity

import android.content.Context
import android.content.Intent
import com.data.exception.ServerException
import com.data.model.tickets.server.UserResponse
import com.data.prefs
import com.jalneno.CustomApplication
import com.jalneno.databinding.ActivitySignInBinding
import com.jalneno.extensions.hideLoading
import com.jalneno.extensions.registerEventBus
import com.jalneno.extensions.showLoading
import com.jalneno.extensions.unregisterEventBus
import com.jalneno.presenter.SignInPresenter
import com.jalneno.util.DialogUtils
import com.jalneno.view.SignInView
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

/** E-mail and password sign-in. Result 1 once a user is signed in, as every caller checks. */
class SignInActivity : BaseContainerActivity<ActivitySignInBinding>(), SignInView {

    @Inject
    lateinit var presenter: SignInPresenter

    override fun getViewBinding() = ActivitySignInBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.takeView(this)
        binding.signInButton.setOnClickListener {
            presenter.signIn(binding.emailInput.text.toString(), binding.passwordInput.text.toString())
        }
    }

    override fun onResume() {
        super.onResume()
        registerEventBus()
    }

    override fun onPause() {
        super.onPause()
        unregisterEventBus()
    }

    /**
     * Turns a string resource id into its text. A null id yields null, and that null is then set
     * as the container's error.
     */
    private fun error(messageRes: Int?) = messageRes?.let { getString(it) }

    override fun setEmailError(messageRes: Int?) {
        binding.emailContainer.error = error(messageRes)
    }

    override fun setPasswordError(messageRes: Int?) {
        binding.passwordContainer.error = error(messageRes)
    }

    override fun setPhoneError(messageRes: Int?) {}

    override fun setCodeError(messageRes: Int?) {}

    override fun showLoading() = binding.root.showLoading()

    @Subscribe
    fun onEvent(response: UserResponse) {
        binding.root.hideLoading()
        // The token and the user are both stored before the result is set and the activity
        // finishes. A caller that sees SIGNED_IN therefore finds them in place.
        prefs.userToken = response.token
        CustomApplication.application.user = response.user
        setResult(SIGNED_IN)
        finish()
    }

    @Subscribe
    fun onEvent(exception: ServerException) {
        binding.root.hideLoading()
        exception.message?.let { DialogUtils.showMessage(this, it) }
    }

    companion object {
        /**
         * The result code set on success. PhoneVerificationActivity returns this same code.
         */
        const val SIGNED_IN = 1

        fun getActivityIntent(context: Context): Intent = Intent(context, SignInActivity::class.java)
    }
}
