package com.jalneno.presenter

import com.data.interactor.ProfileInteractor
import javax.inject.Inject

/** The events the user liked and the agencies the user follows. */
class LikedPresenter @Inject constructor(private val interactor: ProfileInteractor) {

    fun fetchLikedEvents() {
        interactor.fetchLikedEvents()
    }

    fun fetchLikedAgencies() {
        interactor.fetchLikedAgencies()
    }
}
