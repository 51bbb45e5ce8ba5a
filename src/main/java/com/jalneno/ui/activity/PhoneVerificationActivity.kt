/*
 * Verifies a phone number in two steps: the send button asks the presenter for a code, and the
 * verify button submits the phone and the code. Answers arrive as subscribed events. A
 * PhoneCodeResponse reveals the code field and the verify button. A UserResponse stores the
 * updated user and finishes. A ServerException shows its message. Field errors from the presenter
 * land only on the phone and code containers.
 */
package com.jalneno.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.data.exception.ServerException
import com.data.model.tickets.server.PhoneCodeResponse
import com.data.model.tickets.server.UserResponse
import com.jalneno.CustomApplication
import com.jalneno.databinding.ActivityPhoneVerificationBinding
import com.jalneno.extensions.hideLoading
import com.jalneno.extensions.registerEventBus
import com.jalneno.extensions.showLoading
import com.jalneno.extensions.unregisterEventBus
import com.jalneno.extensions.visible
import com.jalneno.presenter.SignInPresenter
import com.jalneno.util.DialogUtils
import com.jalneno.view.SignInView
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

/** Sends a code to the phone typed and checks it; answers SIGNED_IN, as sign-in does, once verified. */
class PhoneVerificationActivity : BaseContainerActivity<ActivityPhoneVerificationBinding>(), SignInView {

    @Inject
    lateinit var presenter: SignInPresenter

    override fun getViewBinding() = ActivityPhoneVerificationBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.takeView(this)
        // Prefills the field with the signed-in user's phone. A null phone or a signed-out user
        // leaves the field empty.
        binding.phoneInput.setText(CustomApplication.application.user?.phone)
        binding.sendCodeButton.setOnClickListener { presenter.sendPhoneCode(binding.phoneInput.text.toString()) }
        binding.verifyButton.setOnClickListener {
            presenter.verifyPhone(binding.phoneInput.text.toString(), binding.codeInput.text.toString())
        }
    }

    override fun onResume() {
        super.onResume()
        // Pairs with the unregister call in onPause, so the @Subscribe handlers below run only
        // while the activity is resumed.
        registerEventBus()
    }

    override fun onPause() {
        super.onPause()
        unregisterEventBus()
    }

    /**
     * The e-mail and password errors belong to sign-in and have no field on this screen, so they
     * are dropped.
     */
    override fun setEmailError(messageRes: Int?) {}

    override fun setPasswordError(messageRes: Int?) {}

    override fun setPhoneError(messageRes: Int?) {
        binding.phoneContainer.error = messageRes?.let { getString(it) }
    }

    override fun setCodeError(messageRes: Int?) {
        binding.codeContainer.error = messageRes?.let { getString(it) }
    }

    override fun showLoading() = binding.root.showLoading()

    @Subscribe
    fun onEvent(response: PhoneCodeResponse) {
        binding.root.hideLoading()
        binding.codeContainer.visible()
        binding.verifyButton.visible()
    }

    @Subscribe
    fun onEvent(response: UserResponse) {
        binding.root.hideLoading()
        // Only the user object is replaced here; unlike SignInActivity, no token is stored.
        CustomApplication.application.user = response.user
        setResult(SignInActivity.SIGNED_IN)
        finish()
    }

    @Subscribe
    fun onEvent(exception: ServerException) {
        binding.root.hideLoading()
        // A server error with no message hides loading and shows no dialog.
        exception.message?.let { DialogUtils.showMessage(this, it) }
    }

    companion object {
        fun getActivityIntent(context: Context): Intent = Intent(context, PhoneVerificationActivity::class.java)
    }
}
