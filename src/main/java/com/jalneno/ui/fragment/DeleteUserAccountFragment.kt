/*
 * Drives the account deletion screen, which either schedules deletion of the signed-in user's
 * account or recovers an account already scheduled for deletion. It reads the user held by
 * CustomApplication to pick between those two modes. Button taps show a loading state and call the
 * presenter. Server responses arrive through the EventBus-annotated onEvent methods, which hide
 * loading, update the stored user's userDelete, and show a dialog whose callback navigates back.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.navigation.fragment.findNavController

import com.data.model.AccountDeleteDetails
import com.data.model.tickets.server.DeleteUserAccountResponse
import com.data.model.tickets.server.RecoverUserAccountResponse
import com.jalneno.CustomApplication
import com.jalneno.R
import com.jalneno.databinding.FragmentDeleteUserAccountBinding
import com.jalneno.extensions.formatExtendedDateTime
import com.jalneno.extensions.invisible
import com.jalneno.extensions.visible
import com.jalneno.presenter.DeleteUserAccountPresenter
import com.jalneno.util.DialogUtils
import com.jalneno.view.DeleteUserAccountView

import javax.inject.Inject

import org.greenrobot.eventbus.Subscribe

class DeleteUserAccountFragment : BaseFragment<FragmentDeleteUserAccountBinding>(), DeleteUserAccountView {

    @Inject
    lateinit var presenter: DeleteUserAccountPresenter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is given this view before the layout is configured and before any button
        // can trigger a presenter call.
        presenter.takeView(this)
        setupLayout()
    }

    override fun setListeners() {
        super.setListeners()
        // Deletion runs only after the user confirms with OK in the dialog; Cancel leaves the
        // presenter untouched.
        binding.deleteAccountButton.setOnClickListener {
            DialogUtils.showQuestionWithTitle(
                requireContext(),
                getString(R.string.delete_account_confirmation_title),
                getString(R.string.delete_account_confirmation_text),
                R.string.cancel,
                R.string.ok
            ) {
                showLoading()
                presenter.deleteUserAccount()
            }
        }
        binding.recoverAccountButton.setOnClickListener {
            // Recovery starts immediately, with no confirmation dialog.
            showLoading()
            presenter.recoverUserAccount()
        }
    }

    /**
     * A non-null userDelete.deletedAt selects recovery mode and shows that date; otherwise delete
     * mode shows the user's email.
     */
    private fun setupLayout() {
        val user = CustomApplication.application.user
        val deletedAt = user?.userDelete?.deletedAt
        if (deletedAt == null) {
            binding.textBold.text = user?.email
        } else {
            // Deletion already scheduled: offer recovery instead
            binding.title.text = getString(R.string.recover_account)
            binding.textOne.text = getString(R.string.recover_account_text_one)
            binding.textBold.text = deletedAt.formatExtendedDateTime()
            binding.textTwo.text = getString(R.string.recover_account_text_two)

            binding.deleteAccountButton.invisible()
            binding.recoverAccountButton.visible()
        }
    }

    private fun showDeletionSuccess(deletionDetails: AccountDeleteDetails) {
        DialogUtils.showMessageWithTitle(
            requireContext(),
            getString(R.string.delete_account_dialog_title),
            getString(R.string.delete_account_dialog_description, deletionDetails.deletedAt?.formatExtendedDateTime())
        ) {
            findNavController().navigateUp()
        }
    }

    private fun showRecoverSuccess(message: String) {
        // Clearing userDelete makes setupLayout show delete mode the next time this screen opens.
        CustomApplication.application.user?.userDelete = null
        DialogUtils.showMessageWithTitle(
            requireContext(),
            getString(R.string.recover_account_dialog_title),
            message
        ) {
            findNavController().navigateUp()
        }
    }

    override fun getViewBinding() = FragmentDeleteUserAccountBinding.inflate(layoutInflater)

    @Subscribe
    fun onEvent(response: DeleteUserAccountResponse) {
        hideLoading()
        // Storing the details makes later visits open in recovery mode; a null deleteDetails
        // clears the stored value and shows no dialog.
        CustomApplication.application.user?.userDelete = response.deleteDetails
        response.deleteDetails?.let { showDeletionSuccess(it) }
    }

    @Subscribe
    fun onEvent(response: RecoverUserAccountResponse) {
        hideLoading()
        // With a null message, loading is hidden but userDelete stays set and no dialog appears.
        response.message?.let { showRecoverSuccess(it) }
    }
}
