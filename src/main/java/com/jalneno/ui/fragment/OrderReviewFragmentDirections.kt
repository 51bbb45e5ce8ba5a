/*
 * Builds the navigation actions that leave the order review screen. Each companion factory wraps
 * its argument in a private data class. When the navigation library reads that class's arguments,
 * it gets a new Bundle holding the value under the key "storeId" or "orderQuestions".
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import com.jalneno.R

class OrderReviewFragmentDirections private constructor() {
  companion object {
    /**
     * Callers that give no store pass -1 as storeId.
     */
    fun actionOrderReviewScreenToAddressScreen(storeId: Int = -1): NavDirections =
        ActionOrderReviewScreenToAddressScreen(storeId)

    fun actionOrderReviewScreenToQuestionsScreen(orderQuestions: String): NavDirections =
        ActionOrderReviewScreenToQuestionsScreen(orderQuestions)
  }

  private data class ActionOrderReviewScreenToAddressScreen(
    val storeId: Int = -1
  ) : NavDirections {
    override val actionId: Int = R.id.action_orderReviewScreen_to_addressScreen

    /**
     * The getter builds a new Bundle on every read instead of caching one.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putInt("storeId", this.storeId)
      return result
    }
  }

  private data class ActionOrderReviewScreenToQuestionsScreen(
    val orderQuestions: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_orderReviewScreen_to_questionsScreen

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("orderQuestions", this.orderQuestions)
      return result
    }
  }
}
