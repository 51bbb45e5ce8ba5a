/*
 * Carries the one required navigation argument, walletBalance, and writes it to or rebuilds it
 * from a Bundle or a SavedStateHandle under the key "walletBalance". The from methods reverse the
 * to methods. Both reject a missing key or a null value with IllegalArgumentException, so a built
 * object always holds a non-null string.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class WalletDepositFragmentArgs(val walletBalance: String) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("walletBalance", this.walletBalance)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("walletBalance", this.walletBalance)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WalletDepositFragmentArgs {
            // Sets this class's loader on the bundle before any value is read from it.
            bundle.setClassLoader(WalletDepositFragmentArgs::class.java.classLoader)
            val __walletBalance : String?
            if (bundle.containsKey("walletBalance")) {
                __walletBalance = bundle.getString("walletBalance")
                // A key that is present but holds null gets its own message, separate from the
                // missing-key case. Both throw.
                if (__walletBalance == null) {
                    throw IllegalArgumentException("Argument \"walletBalance\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"walletBalance\" is missing and does not have an android:defaultValue")
            }
            return WalletDepositFragmentArgs(__walletBalance)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WalletDepositFragmentArgs {
            val __walletBalance : String?
            if (savedStateHandle.contains("walletBalance")) {
                // The same two checks as fromBundle apply, with the same key.
                __walletBalance = savedStateHandle["walletBalance"]
                if (__walletBalance == null) {
                    throw IllegalArgumentException("Argument \"walletBalance\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"walletBalance\" is missing and does not have an android:defaultValue")
            }
            return WalletDepositFragmentArgs(__walletBalance)
        }
    }
}
