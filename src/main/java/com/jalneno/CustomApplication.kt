package com.jalneno

import androidx.appcompat.app.AppCompatDelegate
import com.data.DataApplication
import com.data.prefs
import com.jalneno.util.Logger
import toothpick.Toothpick

/** The app: opens the dependency scope every screen injects from. */
class CustomApplication : DataApplication() {

    val cardinal: com.cardinalcommerce.cardinalmobilesdk.Cardinal get() = com.cardinalcommerce.cardinalmobilesdk.Cardinal.getInstance()

    override fun onCreate() {
        super.onCreate()
        application = this
        Toothpick.openScope(APP_SCOPE)
        // The theme chosen on Profile (light, dark, system), applied from the start.
        AppCompatDelegate.setDefaultNightMode(THEME_MODES[prefs.selectedTheme])
    }

    companion object {
        const val APP_SCOPE = "appscope"

        lateinit var application: CustomApplication

        val logger = Logger

        /** The app sells store products as well as tickets. */
        const val appHasStore = true

        val THEME_MODES = listOf(
            AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        )
    }
}
