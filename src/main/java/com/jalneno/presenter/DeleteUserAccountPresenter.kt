/*
 * Forwards account deletion and recovery to the interactor. The stored view is not used by either
 * call here.
 */
package com.jalneno.presenter

import com.data.interactor.ProfileInteractor
import com.jalneno.view.DeleteUserAccountView
import javax.inject.Inject

class DeleteUserAccountPresenter @Inject constructor(private val interactor: ProfileInteractor) {

    private lateinit var view: DeleteUserAccountView

    fun takeView(view: DeleteUserAccountView) {
        this.view = view
    }

    fun deleteUserAccount() {
        interactor.deleteUserAccount()
    }

    fun recoverUserAccount() {
        interactor.recoverUserAccount()
    }
}
