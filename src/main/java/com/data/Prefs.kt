/*
 * Keeps the session and device settings in one private SharedPreferences file. Each property reads
 * and writes its own key, and each setter uses apply(), so the new value can be read at once while
 * the disk write happens later. The top-level prefs forwards to DataApplication.prefs, a lateinit
 * set in onCreate, so reading it before the application is created throws.
 */
package com.data

import android.content.Context
import java.util.UUID

/** The app's stored settings and session. */
class Prefs(context: Context) {
    private val preferences = context.getSharedPreferences("jalneno_prefs", Context.MODE_PRIVATE)

    /**
     * Setting null removes the key, which is how logoutUser forgets the token.
     */
    var userToken: String?
        get() = preferences.getString(USER_TOKEN, null)
        set(value) = preferences.edit().putString(USER_TOKEN, value).apply()

    /** The signed-in user as JSON, so the session survives a restart. */
    var userJson: String?
        get() = preferences.getString(USER_JSON, null)
        set(value) = preferences.edit().putString(USER_JSON, value).apply()

    /** Made once per installation. */
    val deviceId: String
        get() = preferences.getString(DEVICE_ID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(DEVICE_ID, it).apply() }

    var notificationToken: String?
        get() = preferences.getString(NOTIFICATION_TOKEN, null)
        set(value) = preferences.edit().putString(NOTIFICATION_TOKEN, value).apply()

    /**
     * Reads 0 until a theme has been stored.
     */
    var selectedTheme: Int
        get() = preferences.getInt(SELECTED_THEME, 0)
        set(value) = preferences.edit().putInt(SELECTED_THEME, value).apply()

    /**
     * Renaming any of these keys leaves the value stored under the old name unread.
     */
    private companion object {
        const val USER_TOKEN = "user_token"
        const val USER_JSON = "user_json"
        const val DEVICE_ID = "device_id"
        const val NOTIFICATION_TOKEN = "notification_token"
        const val SELECTED_THEME = "selected_theme"
    }
}

val prefs: Prefs get() = DataApplication.prefs
