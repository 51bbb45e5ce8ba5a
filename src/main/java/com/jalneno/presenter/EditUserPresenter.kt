/*
 * initFields copies the signed-in user into the form and seeds genderId and collegeId. The
 * selection callbacks then overwrite those ids, and saveEdits sends them with the typed CPF and
 * birth date. Nothing is checked here before sending; the CPF goes without its mask, and a null
 * CPF stays null.
 */
package com.jalneno.presenter

import com.data.interactor.ProfileInteractor
import com.data.model.tickets.server.CollegeResult
import com.data.model.tickets.server.EditUserParams
import com.jalneno.CustomApplication
import com.jalneno.R
import com.jalneno.util.Mask
import com.jalneno.view.EditUserView
import javax.inject.Inject

/** Fills the edit form from the signed-in user and saves birth date, CPF, gender and college. */
class EditUserPresenter @Inject constructor(private val interactor: ProfileInteractor) {

    private lateinit var view: EditUserView
    /**
     * Held between initFields and saveEdits, since the form shows names rather than ids.
     */
    private var genderId: Int? = null
    private var collegeId: Int? = null

    fun takeView(view: EditUserView) {
        this.view = view
    }

    fun initFields() {
        // Without a signed-in user the form stays empty, and the ids stay null.
        val user = CustomApplication.application.user ?: return
        user.photo?.let { view.setPhoto(it) }
        view.setName(user.name.orEmpty())
        view.setLastName(user.lastName.orEmpty())
        view.setPhone(user.phone.orEmpty())
        view.setEmail(user.email.orEmpty())
        view.setBornDate(user.bornDate.orEmpty())
        // A CPF once given stays; without one the user may type it.
        if (user.cpf == null) view.enableCpfInput() else view.setCpf(user.cpf)
        genderId = user.genderId
        genderId?.let { view.setGender(genderName(it)) }
        // A user with no college leaves collegeId null and the college field untouched.
        collegeId = user.college?.id
        user.college?.let { view.setCollege(it.name) }
        view.initGenderEdit()
    }

    /** Gender ids 1, 2, 4, 5 are the list positions 0 to 3. */
    private fun genderName(id: Int): String =
        CustomApplication.application.resources.getStringArray(R.array.genders)[if (id <= 2) id - 1 else id - 2]

    fun onGenderSelected(genderId: Int) {
        this.genderId = genderId
        // genderName maps an id to a list position; for example, id 4 is above 2, so it becomes
        // position 4 - 2 = 2.
        view.setGender(genderName(genderId))
    }

    fun onCollegeSelected(result: CollegeResult?) {
        // A null result clears the choice: collegeId becomes null and the field shows an empty
        // name.
        collegeId = result?.id
        view.setCollege(result?.name.orEmpty())
    }

    fun saveEdits(cpf: String?, bornDate: String) {
        // Mask.unmask strips the formatting from a typed CPF before it is sent.
        interactor.updateUser(EditUserParams(cpf?.let { Mask.unmask(it) }, bornDate, genderId, collegeId))
    }
}
