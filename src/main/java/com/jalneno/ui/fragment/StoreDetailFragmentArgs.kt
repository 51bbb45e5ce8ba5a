/*
 * Holds the navigation arguments for the store detail screen and converts them to and from a
 * Bundle or a SavedStateHandle under the keys "storeId" and "productId". storeId is required by
 * both readers, while productId falls back to -1 whenever its key is absent. That matches the
 * constructor default, so writing and reading back gives an equal object.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class StoreDetailFragmentArgs(
  val storeId: Int,
  val productId: Int = -1
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("storeId", this.storeId)
    result.putInt("productId", this.productId)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("storeId", this.storeId)
    result.set("productId", this.productId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): StoreDetailFragmentArgs {
      bundle.setClassLoader(StoreDetailFragmentArgs::class.java.getClassLoader())
      val __storeId : Int
      if (bundle.containsKey("storeId")) {
        __storeId = bundle.getInt("storeId")
      } else {
        // With no default for storeId, a Bundle without that key cannot produce arguments at all.
        throw IllegalArgumentException("Required argument \"storeId\" is missing and does not have an android:defaultValue")
      }
      val __productId : Int
      if (bundle.containsKey("productId")) {
        __productId = bundle.getInt("productId")
      } else {
        // -1 mirrors the constructor default, so omitting productId gives the same result whether
        // the args are built directly or read back.
        __productId = -1
      }
      return StoreDetailFragmentArgs(__storeId, __productId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): StoreDetailFragmentArgs {
      val __storeId : Int?
      if (savedStateHandle.contains("storeId")) {
        __storeId = savedStateHandle["storeId"]
        // A key present with a null value is rejected because Int is non-null. An absent key is
        // treated differently: for productId it yields -1 rather than an error.
        if (__storeId == null) {
          throw IllegalArgumentException("Argument \"storeId\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"storeId\" is missing and does not have an android:defaultValue")
      }
      val __productId : Int?
      if (savedStateHandle.contains("productId")) {
        __productId = savedStateHandle["productId"]
        if (__productId == null) {
          throw IllegalArgumentException("Argument \"productId\" of type integer does not support null values")
        }
      } else {
        __productId = -1
      }
      return StoreDetailFragmentArgs(__storeId, __productId)
    }
  }
}
