package com.data

import android.app.Application
import com.data.model.tickets.User
import com.google.gson.Gson

/** The data layer's application: the stored settings and the signed-in user. */
open class DataApplication : Application() {

    /** Kept in the settings as JSON; null when signed out. */
    var user: User?
        // The same object while the stored JSON is unchanged, so a change made on it (userDelete) holds.
        get() = prefs.userJson?.let { json ->
            userCache?.takeIf { it.first == json }?.second ?: Gson().fromJson(json, User::class.java).also { userCache = json to it }
        }
        set(value) {
            prefs.userJson = value?.let { Gson().toJson(it) }
        }
    private var userCache: Pair<String, User>? = null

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
