/*
 * Drives the edit-profile screen as the view side of EditUserPresenter: onCreate registers the
 * fragment with the presenter and asks it to fill the fields, and the presenter calls back the
 * setters, setListeners, enableCpfInput and initGenderEdit. College and gender choices are
 * forwarded to the presenter from a child selector's LiveData and an item dialog. Saving first
 * validates born date and CPF locally, then shows loading and hands the masked text to the
 * presenter. The saved User arrives through the EventBus subscriber onEvent, which stores it on
 * the application, shows a message and navigates to the profile.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.data.model.tickets.User
import com.data.model.tickets.server.CollegeResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jalneno.CustomApplication
import com.jalneno.R
import com.jalneno.databinding.FragmentEditUserBinding
import com.jalneno.extensions.safeNavigate
import com.jalneno.presenter.EditUserPresenter
import com.jalneno.ui.activity.MainActivity
import com.jalneno.util.DialogUtils
import com.jalneno.util.Mask
import com.jalneno.util.TextUtil
import com.jalneno.view.EditUserView
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

class EditUserFragment : BaseFragment<FragmentEditUserBinding>(), EditUserView {

    @Inject lateinit var presenter: EditUserPresenter
    /**
     * One injected selector instance is reused for every tap, which is why its LiveData observers
     * are cleared before each new observe.
     */
    @Inject lateinit var collegeSelect: CollegeSelectFragment

    override fun getViewBinding() = FragmentEditUserBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is handed over before initFields, so the presenter has a view to push field
        // values into.
        presenter.takeView(this)
        presenter.initFields()
    }

    override fun setPhoto(photo: String) {
        // The image is shown circle-cropped, with the placeholder drawable in place until the load
        // finishes.
        Glide.with(binding.profileAvatarPhoto.context)
            .load(photo)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .circleCrop()
            .placeholder(ContextCompat.getDrawable(activity as MainActivity, R.drawable.profile_avatar_placeholder))
            .into(binding.profileAvatarPhoto)
    }

    override fun setName(name: String) {
        binding.editNameInput.setText(name)
    }

    override fun setLastName(lastName: String) {
        binding.editLastnameInput.setText(lastName)
    }

    override fun setPhone(phone: String) {
        // Surrounding whitespace is trimmed before the number reaches the input.
        binding.editPhoneInput.setText(phone.trim())
    }

    override fun setEmail(email: String) {
        binding.editEmailInput.setText(email)
    }

    override fun setBornDate(bornDate: String) {
        // The mask watcher is attached before setText, so the incoming date already passes through
        // BORN_DATE_MASK.
        binding.editBornDateInput.addTextChangedListener(Mask.insert(EditUserMasks.BORN_DATE_MASK, binding.editBornDateInput))
        binding.editBornDateInput.setText(bornDate)
    }

    override fun setCpf(cpf: String) {
        binding.editCpfInput.setText(cpf)
    }

    /**
     * Makes CPF an editable, masked field with the normal background and text colour;
     * onSaveClicked sends a CPF only while this field is enabled.
     */
    override fun enableCpfInput() {
        binding.editCpfInput.addTextChangedListener(Mask.insert(EditUserMasks.CPF_MASK, binding.editCpfInput))
        binding.editCpfInput.isEnabled = true
        binding.editCpfInput.background = ContextCompat.getDrawable(activity as MainActivity, R.drawable.light_gray_rectangle_empty_background)
        binding.editCpfInput.setTextColor(ContextCompat.getColor(activity as MainActivity, R.color.default_text))
    }

    override fun setGender(gender: String) {
        binding.editGenderSpinner.setText(gender)
    }

    override fun setCollege(college: String) {
        binding.editCollegeInput.setText(college)
    }

    override fun setListeners() {
        // Any edit to CPF or born date clears that field's validation error, so the error stays
        // only until the user reacts to it.
        binding.editCpfInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                binding.editCpfContainer.error = null
            }
        })

        binding.editBornDateInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                binding.editBornDateContainer.error = null
            }
        })

        binding.editCollegeInput.setOnClickListener {
            onCollegeInputClicked()
        }

        binding.floatingButton.setOnClickListener {
            onSaveClicked()
        }
    }

    private fun onCollegeInputClicked() {
        // The observer is tied to the view lifecycle, so it stops when the fragment's view is
        // destroyed; the one of an earlier tap is dropped first.
        collegeSelect.collegeResultLiveData.removeObservers(viewLifecycleOwner)
        // The selected result, possibly null, is passed to the presenter unchanged.
        collegeSelect.collegeResultLiveData.observe(viewLifecycleOwner, { result: CollegeResult? ->
            presenter.onCollegeSelected(result)
        })
        CollegeSelectFragment.show(childFragmentManager, collegeSelect)
    }

    private fun onSaveClicked() {
        // On failure the errors set by isValidFields stay visible and no loading is shown.
        if (!isValidFields()) return

        showLoading()

        // A disabled CPF field yields null, so the presenter receives a CPF only when the user
        // could edit it.
        val cpf: String? = if (binding.editCpfInput.isEnabled) {
            binding.editCpfInput.text.toString()
        } else {
            null
        }

        val bornDate: String = binding.editBornDateInput.text.toString()

        presenter.saveEdits(cpf, bornDate)
    }

    private fun isValidFields(): Boolean {
        // Both fields are always checked, so both errors can appear at once.
        var isValid = true

        if (binding.editBornDateInput.text.isNullOrEmpty()) {
            isValid = false
            binding.editBornDateContainer.error = resources.getString(R.string.empty_born_date)
        } else if (binding.editBornDateInput.length() < 10) {
            isValid = false
            binding.editBornDateContainer.error = resources.getString(R.string.invalid_born_date)
        }

        // This check also runs when the CPF field is disabled, so a prefilled value must pass
        // TextUtil.checkCPF as well.
        if (binding.editCpfInput.text.isNullOrEmpty()) {
            isValid = false
            binding.editCpfContainer.error = resources.getString(R.string.empty_cpf_error)
        } else if (!TextUtil.checkCPF(binding.editCpfInput.text.toString())) {
            isValid = false
            binding.editCpfContainer.error = resources.getString(R.string.invalid_cpf_error)
        }

        return isValid
    }

    override fun initGenderEdit() {
        binding.editGenderSpinner.setOnClickListener {
            MaterialAlertDialogBuilder(activity as MainActivity, R.style.AlertDialogTheme)
                .setItems(R.array.genders) { _, position ->
                    // Gender ids skip one value after the first two list entries
                    val backendPosition: Int = if (position <= 1) {
                        position + 1
                    } else {
                        // For example, list positions 0, 1, 2, 3 become ids 1, 2, 4, 5, so id 3 is
                        // never sent.
                        position + 2
                    }
                    presenter.onGenderSelected(backendPosition)
                }
                .show()
        }
    }

    private fun onEditSuccess(user: User) {
        // Ends the loading started in onSaveClicked before the global user is replaced and the
        // screen leaves.
        hideLoading()
        CustomApplication.application.user = user
        DialogUtils.showMessage(activity as MainActivity, getString(R.string.edit_user_success_message))
        findNavController().safeNavigate(EditUserFragmentDirections.actionEditToProfile())
    }

    /**
     * CPF_MASK is 14 characters long and BORN_DATE_MASK is 10, the length required in
     * isValidFields.
     */
    object EditUserMasks {
        const val CPF_MASK = "###.###.###-##"
        const val BORN_DATE_MASK = "##/##/####"
    }

    /**
     * EventBus calls this reflectively when a User is posted, which is why it is marked unused.
     */
    @Suppress("unused")
    @Subscribe
    fun onEvent(user: User) {
        onEditSuccess(user)
    }

}
