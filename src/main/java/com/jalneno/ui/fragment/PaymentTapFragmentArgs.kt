/*
 * Holds the payment screen's single isDebit argument and converts it to and from a Bundle and a
 * SavedStateHandle under the key "isDebit".
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PaymentTapFragmentArgs(
  val isDebit: Boolean = false
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("isDebit", this.isDebit)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("isDebit", this.isDebit)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PaymentTapFragmentArgs {
      // The class loader is set to this class's loader before the bundle is read.
      bundle.classLoader = PaymentTapFragmentArgs::class.java.classLoader
      val __isDebit : Boolean
      // A missing key yields false, matching the constructor default.
      if (bundle.containsKey("isDebit")) {
        __isDebit = bundle.getBoolean("isDebit")
      } else {
        __isDebit = false
      }
      return PaymentTapFragmentArgs(__isDebit)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PaymentTapFragmentArgs {
      val __isDebit : Boolean?
      if (savedStateHandle.contains("isDebit")) {
        __isDebit = savedStateHandle["isDebit"]
        // A key present with a null value is rejected, while an absent key yields false.
        if (__isDebit == null) {
          throw IllegalArgumentException("Argument \"isDebit\" of type boolean does not support null values")
        }
      } else {
        __isDebit = false
      }
      return PaymentTapFragmentArgs(__isDebit)
    }
  }
}
