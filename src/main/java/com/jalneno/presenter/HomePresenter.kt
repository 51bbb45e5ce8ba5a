package com.jalneno.presenter

import com.data.interactor.HomeInteractor
import com.jalneno.view.HomeView
import javax.inject.Inject

/** The home feed; its results reach the view through the EventBus. */
class HomePresenter @Inject constructor(private val interactor: HomeInteractor) {

    private lateinit var view: HomeView

    fun takeView(view: HomeView) {
        this.view = view
    }

    fun fetchData() {
        interactor.fetchData()
    }
}
