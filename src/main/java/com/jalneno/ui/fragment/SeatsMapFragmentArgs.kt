/*
 * Holds the seat map screen's two required string arguments and converts them to and from a Bundle
 * or a SavedStateHandle under the keys "eventId" and "eventName". NavArgs lets the fragment build
 * it through navArgs(). Both readers reject a missing key or a null value with
 * IllegalArgumentException, so every instance they return has both values.
 */
package com.jalneno.ui.fragment

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class SeatsMapFragmentArgs(
    val eventId: String,
    val eventName: String
) : NavArgs {
    /**
     * Keys must match the ones fromBundle reads, or a round trip throws.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("eventId", this.eventId)
        result.putString("eventName", this.eventName)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("eventId", this.eventId)
        result.set("eventName", this.eventName)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SeatsMapFragmentArgs {
            // The class loader is set on the bundle before any value is read from it.
            bundle.classLoader = SeatsMapFragmentArgs::class.java.getClassLoader()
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
            return SeatsMapFragmentArgs(__eventId, __eventName)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SeatsMapFragmentArgs {
            // Same checks as fromBundle, applied to a SavedStateHandle, with no class loader step.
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
            return SeatsMapFragmentArgs(__eventId, __eventName)
        }
    }
}
