/*
 * Holds the two required string arguments for the ticket selection screen, eventId and eventName,
 * and converts them to and from a Bundle or a SavedStateHandle under those same keys. The read
 * methods throw IllegalArgumentException when a key is absent or holds null, so callers get either
 * a complete object or an exception.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class TicketSelectionFragmentArgs(
    val eventId: String,
    val eventName: String
) : NavArgs {
    /**
     * Each field is written under its property name, the keys fromBundle reads back.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("eventId", this.eventId)
        result.putString("eventName", this.eventName)
        return result
    }

    /**
     * Uses the same keys as toBundle, for code that keeps state in a SavedStateHandle.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["eventId"] = this.eventId
        result["eventName"] = this.eventName
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TicketSelectionFragmentArgs {
            // The class loader is set on the bundle before any value is read from it.
            bundle.classLoader = TicketSelectionFragmentArgs::class.java.classLoader
            val __eventId : String?
            if (bundle.containsKey("eventId")) {
                __eventId = bundle.getString("eventId")
                if (__eventId == null) {
                    throw IllegalArgumentException("Argument \"eventId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"eventId\" is missing and does not have an android:defaultValue")
            }
            val __eventName : String?
            if (bundle.containsKey("eventName")) {
                __eventName = bundle.getString("eventName")
                if (__eventName == null) {
                    throw IllegalArgumentException("Argument \"eventName\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"eventName\" is missing and does not have an android:defaultValue")
            }
            // Both values are non-null here, since every other path threw.
            return TicketSelectionFragmentArgs(__eventId, __eventName)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                TicketSelectionFragmentArgs {
            val __eventId : String?
            if (savedStateHandle.contains("eventId")) {
                __eventId = savedStateHandle["eventId"]
                if (__eventId == null) {
                    throw IllegalArgumentException("Argument \"eventId\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"eventId\" is missing and does not have an android:defaultValue")
            }
            val __eventName : String?
            if (savedStateHandle.contains("eventName")) {
                __eventName = savedStateHandle["eventName"]
                if (__eventName == null) {
                    throw IllegalArgumentException("Argument \"eventName\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"eventName\" is missing and does not have an android:defaultValue")
            }
            return TicketSelectionFragmentArgs(__eventId, __eventName)
        }
    }
}
