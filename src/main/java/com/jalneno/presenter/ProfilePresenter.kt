/*
 * Fills the profile screen from the signed-in user held by the application, and passes
 * wallet-balance and notification-token requests to the interactor.
 */
package com.jalneno.presenter

import com.data.interactor.ProfileInteractor
import com.data.model.tickets.server.NotificationParams
import com.jalneno.CustomApplication
import com.jalneno.view.ProfileView
import javax.inject.Inject

class ProfilePresenter @Inject constructor(private val interactor: ProfileInteractor) {

    private lateinit var view: ProfileView

    fun takeView(view: ProfileView) {
        this.view = view
    }

    fun setUser() {
        CustomApplication.application.user?.let {
            // Null name parts are dropped, so a missing last name gives just the first name with
            // no trailing space. With no user, nothing is set.
            view.setUserName(listOfNotNull(it.name, it.lastName).joinToString(" "))
            view.setUserEmail(it.email)
            view.setUserImage(it.photo)
        }
    }

    fun fetchWalletBalance() {
        interactor.fetchWalletBalance()
    }

    fun linkUserToken(params: NotificationParams) {
        interactor.linkUserToken(params)
    }
}
