/*
 * Raises the window brightness to full on resume and returns it to the system setting on pause.
 * The activity is held weakly so the observer does not keep it alive.
 */
package com.jalneno.ui.observer

import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference

/** Full screen brightness while the screen it observes is resumed, so a QR code reads well. */
class ScreenBrightnessLifecycleObserver(private val activity: WeakReference<FragmentActivity?>) : DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) = setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL)

    override fun onPause(owner: LifecycleOwner) = setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)

    private fun setBrightness(value: Float) {
        // Does nothing once the activity is gone; the attributes must be set back on the window
        // for the change to apply.
        activity.get()?.window?.let { window ->
            window.attributes = window.attributes.apply { screenBrightness = value }
        }
    }
}
