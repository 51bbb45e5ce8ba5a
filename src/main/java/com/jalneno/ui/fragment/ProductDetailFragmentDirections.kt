/*
 * Builds the navigation directions that leave the product detail screen. Each private data class
 * pairs a fixed action id from R with a Bundle of its arguments. The companion factories are the
 * only way to build them, and they return them typed as NavDirections. Each destination must read
 * the arguments back with the same string keys used here.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import com.jalneno.R

class ProductDetailFragmentDirections private constructor() {
  private data class ActionProductDetailScreenToStoreCartScreen(
    val storeId: Int
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_productDetailScreen_to_storeCartScreen

    /**
     * A new Bundle is built on every read, so changes made to one returned Bundle do not carry
     * over to later reads.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("storeId", this.storeId)
        return result
      }
  }

  private data class ActionProductDetailScreenToCategoryFilteredStoreScreen(
    val storeId: Int,
    val categoryId: Int,
    val categoryName: String
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_productDetailScreen_to_categoryFilteredStoreScreen

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("storeId", this.storeId)
        result.putInt("categoryId", this.categoryId)
        // The category name travels as a String beside the two Int ids, so the target screen can
        // show it without looking it up.
        result.putString("categoryName", this.categoryName)
        return result
      }
  }

  companion object {
    public fun actionProductDetailScreenToStoreCartScreen(storeId: Int): NavDirections =
        ActionProductDetailScreenToStoreCartScreen(storeId)

    public fun actionProductDetailScreenToCategoryFilteredStoreScreen(
      storeId: Int,
      categoryId: Int,
      categoryName: String
    ): NavDirections = ActionProductDetailScreenToCategoryFilteredStoreScreen(storeId,
        categoryId, categoryName)
  }
}
