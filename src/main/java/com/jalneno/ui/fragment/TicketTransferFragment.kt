/*
 * Shows a bottom sheet where the user types an e-mail address to send a ticket to another user.
 * The companion's show() puts the ticket id into the fragment's arguments, onViewCreated hands it
 * to the presenter, and the send button asks the presenter to check the typed address. Results
 * come back as EventBus events that are passed to the presenter, which in turn calls the
 * TicketTransferView methods here. Those methods ask the user to confirm the found recipient,
 * request the transfer and close the sheet on success, while error events appear under the e-mail
 * field.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import com.data.exception.ServerException
import com.data.model.tickets.server.MyTicketResult
import com.data.model.tickets.server.TransferCheckUserResult
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.jalneno.CustomApplication
import com.jalneno.databinding.FragmentTicketTransferBinding
import com.jalneno.presenter.TicketTransferPresenter
import com.jalneno.util.DialogUtils
import com.jalneno.view.TicketTransferView
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

class TicketTransferFragment @Inject constructor() :
    BaseBottomSheetFragment<FragmentTicketTransferBinding>(true), TicketTransferView {

    /**
     * Reads through to the presenter on each access, so it throws if touched before the presenter
     * field is injected.
     */
    val resultLiveData: MutableLiveData<MyTicketResult>
        get() = presenter.getResultLiveData()

    @Inject
    lateinit var presenter: TicketTransferPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, com.jalneno.R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The dialog already exists at this point in a DialogFragment; the listener forces the
        // sheet fully open each time it is shown instead of letting it stop at its peek height.
        dialog!!.setOnShowListener { dialog ->
            val d: BottomSheetDialog = dialog as BottomSheetDialog
            val bottomSheetInternal: View = d.findViewById(com.jalneno.R.id.design_bottom_sheet)!!
            BottomSheetBehavior.from(bottomSheetInternal).state = BottomSheetBehavior.STATE_EXPANDED
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is attached before the ticket id is set, so the presenter has its view when it
        // gets the id.
        presenter.takeView(this)

        // Without arguments no id is set, and getTicketId() later stays null, so confirming does
        // nothing.
        arguments?.let {
            setTicketId(it.getInt(ARG_TICKET_ID))
        }
    }

    private fun setTicketId(ticketId: Int) {
        presenter.setTicketId(ticketId)
    }

    override fun setListeners() {
        binding.sendButton.setOnClickListener { onSendButtonClicked() }
        binding.editEmailInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Enabled while the whole text is an e-mail address.
                binding.sendButton.isEnabled = Patterns.EMAIL_ADDRESS.matcher(text ?: "").matches()

                // Any edit clears an error shown by the error events below.
                binding.editEmailContainer.error = null
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun onSendButtonClicked() {
        // Leading and trailing spaces are dropped before the address is sent for checking.
        presenter.onTransferCheck(binding.editEmailInput.text?.trim().toString())
    }

    override fun showTransferConfirmation(result: TransferCheckUserResult) {
        // The prompt shows the recipient's full name and e-mail; the callback below requests the
        // transfer for the found user's id and this ticket.
        DialogUtils.showQuestion(
            requireContext(),
            getString(com.jalneno.R.string.transfer_confirmation, result.fullname, result.email),
            com.jalneno.R.string.no,
            com.jalneno.R.string.yes
        ) {
            // The sheet cannot be dismissed while the transfer request runs; hideLoading turns
            // cancelling back on when loading ends.
            setCancelable(false)
            presenter.getTicketId()?.let { ticketId ->
                presenter.onConfirmTransfer(result.id, ticketId)
            }
        }
    }

    override fun hideLoading() {
        super.hideLoading()
        setCancelable(true)
    }

    override fun onTransferSuccess(result: MyTicketResult) {
        // The result goes to the presenter, which backs resultLiveData, before the sheet is
        // dismissed.
        presenter.onTransferSuccess(result)
        dismiss()
    }

    @Subscribe
    fun onEvent(result: TransferCheckUserResult) {
        presenter.onCheckResponse(result)
    }

    @Subscribe
    fun onEvent(errorMessage: String) {
        hideLoading()
        binding.editEmailContainer.error = errorMessage
    }

    @Subscribe
    fun onEvent(exception: ServerException) {
        hideLoading()
        binding.editEmailContainer.error = exception.message
    }

    @Subscribe
    fun onEvent(result: MyTicketResult) {
        presenter.onTransferResponse(result)
    }

    companion object {
        private const val ARG_TICKET_ID = "ARG_TICKET_ID"

        /**
         * Any earlier sheet with the same tag is removed in the same transaction that shows the
         * new one, and the entry is added to the back stack. show() commits that transaction, so a
         * null fragment means nothing is shown or committed. Exceptions are recorded to
         * Crashlytics and logged instead of being thrown to the caller.
         */
        fun show(manager: FragmentManager, fragment: TicketTransferFragment?, ticketId: Int) {
            try {
                manager.executePendingTransactions()
                val transaction = manager.beginTransaction()
                val fragmentInTransaction = manager.findFragmentByTag("TicketTransferFragment")
                fragmentInTransaction?.let(transaction::remove)
                transaction.addToBackStack(null)
                manager.executePendingTransactions()

                fragment?.arguments = Bundle().apply {
                    putInt(ARG_TICKET_ID, ticketId)
                }

                fragment?.show(transaction, "TicketTransferFragment")
            } catch (e: Exception) {
                Firebase.crashlytics.recordException(e)
                CustomApplication.logger.e(e.message ?: "Exception", e)
            }
        }
    }

    override fun getViewBinding() = FragmentTicketTransferBinding.inflate(layoutInflater)
}
