package com.jalneno

import com.data.DataApplication
import com.jalneno.util.Logger
import toothpick.Toothpick

/** The app: opens the dependency scope every screen injects from. */
class CustomApplication : DataApplication() {

    val cardinal: com.cardinalcommerce.cardinalmobilesdk.Cardinal get() = com.cardinalcommerce.cardinalmobilesdk.Cardinal.getInstance()

    override fun onCreate() {
        super.onCreate()
        application = this
        Toothpick.openScope(APP_SCOPE)
    }

    companion object {
        const val APP_SCOPE = "appscope"

        lateinit var application: CustomApplication

        val logger = Logger

        /** The app sells store products as well as tickets. */
        const val appHasStore = true
    }
}
