/*
 * Carries the order review screen's navigation arguments: eventId is required and seatsToken is
 * optional. The arguments can be written to and read from a Bundle or a SavedStateHandle under the
 * same keys, and each reader throws IllegalArgumentException when eventId is missing or null. The
 * keys must stay identical in the writers and the readers, or a round trip loses the value.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class OrderReviewFragmentArgs(
    val eventId: String,
    val seatsToken: String? = null
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("eventId", this.eventId)
        result.putString("seatsToken", this.seatsToken)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("eventId", this.eventId)
        result.set("seatsToken", this.seatsToken)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): OrderReviewFragmentArgs {
            // The class loader is set before any value is read from the bundle.
            bundle.setClassLoader(OrderReviewFragmentArgs::class.java.classLoader)
            val __eventId : String?
            if (bundle.containsKey("eventId")) {
                __eventId = bundle.getString("eventId")
                // A key that is present but holds null is rejected, just like a missing key.
                if (__eventId == null) {
                    throw IllegalArgumentException("Argument \"eventId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"eventId\" is missing and does not have an android:defaultValue")
            }
            val __seatsToken : String?
            if (bundle.containsKey("seatsToken")) {
                __seatsToken = bundle.getString("seatsToken")
            } else {
                __seatsToken = null
            }
            return OrderReviewFragmentArgs(__eventId, __seatsToken)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): OrderReviewFragmentArgs {
            val __eventId : String?
            if (savedStateHandle.contains("eventId")) {
                __eventId = savedStateHandle["eventId"]
                if (__eventId == null) {
                    throw IllegalArgumentException("Argument \"eventId\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"eventId\" is missing and does not have an android:defaultValue")
            }
            val __seatsToken : String?
            if (savedStateHandle.contains("seatsToken")) {
                __seatsToken = savedStateHandle["seatsToken"]
            } else {
                __seatsToken = null
            }
            return OrderReviewFragmentArgs(__eventId, __seatsToken)
        }
    }
}
