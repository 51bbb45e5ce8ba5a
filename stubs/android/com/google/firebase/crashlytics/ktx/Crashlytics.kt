/*
 * STAND-IN for Firebase Crashlytics, which needs Google's services: recorded exceptions are
 * written to the log and kept in memory instead of being reported.
 */
package com.google.firebase.crashlytics.ktx

import android.util.Log
import com.google.firebase.ktx.Firebase

class FirebaseCrashlytics internal constructor() {
    val recorded = mutableListOf<Throwable>()

    fun recordException(throwable: Throwable) {
        recorded += throwable
        Log.w("Crashlytics", "recorded", throwable)
    }
}

private val instance = FirebaseCrashlytics()

val Firebase.crashlytics: FirebaseCrashlytics get() = instance
