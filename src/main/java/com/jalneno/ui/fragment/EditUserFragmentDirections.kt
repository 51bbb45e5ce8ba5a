/*
 * Navigation directions from the edit screen, exposing one argument-free action to the profile
 * destination.
 */
package com.jalneno.ui.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.jalneno.R

class EditUserFragmentDirections private constructor() {
  companion object {
    fun actionEditToProfile(): NavDirections = ActionOnlyNavDirections(R.id.action_edit_to_profile)
  }
}
