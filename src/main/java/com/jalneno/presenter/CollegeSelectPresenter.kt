/*
 * Holds the chosen college in LiveData for the screen to observe, and asks the interactor for the
 * list of colleges.
 */
package com.jalneno.presenter

import androidx.lifecycle.MutableLiveData
import com.data.interactor.ProfileInteractor
import com.data.model.tickets.server.CollegeResult
import javax.inject.Inject

class CollegeSelectPresenter @Inject constructor(private val interactor: ProfileInteractor) {

    /** The chosen college; null for none. */
    private val collegeResult = MutableLiveData<CollegeResult?>()

    /**
     * Returns the mutable LiveData itself, so callers can set the selection as well as observe it.
     */
    fun getCollegeResultLiveData(): MutableLiveData<CollegeResult?> = collegeResult

    fun fetchCollege() {
        interactor.fetchColleges()
    }
}
