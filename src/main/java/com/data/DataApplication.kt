package com.data

import android.app.Application
import com.data.model.tickets.User
import com.google.gson.Gson

/** The data layer's application: the stored settings and the signed-in user. */
open class DataApplication : Application() {

    /** Kept in the settings as JSON; null when signed out. */
    var user: User?
        get() = prefs.userJson?.let { Gson().fromJson(it, User::class.java) }
        set(value) {
            prefs.userJson = value?.let { Gson().toJson(it) }
        }

    override fun onCreate() {
        super.onCreate()
        dataApplication = this
        prefs = Prefs(this)
    }

    /** Forgets the session: the token and the user. */
    open fun logoutUser() {
        prefs.userToken = null
        user = null
    }

    companion object {
        lateinit var dataApplication: DataApplication
        lateinit var prefs: Prefs
    }
}
