/*
 * Supplies the argument-free navigation action from home to the storage list through a companion
 * factory; the private constructor blocks instances.
 */
package com.allenex.agrimisr.ui.global.home

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.allenex.agrimisr.R

class HomeFragmentDirections private constructor() {
  companion object {
    fun actionNavigationHomeToNavigationListStorage(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_home_to_navigation_list_storage)
  }
}
