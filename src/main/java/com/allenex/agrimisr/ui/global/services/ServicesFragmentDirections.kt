/*
 * Supplies argument-free navigation actions from the services screen to the storage list, the
 * freight list and the loan screen through companion factories; the private constructor blocks
 * instances.
 */
package com.allenex.agrimisr.ui.global.services

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.allenex.agrimisr.R

class ServicesFragmentDirections private constructor() {
  companion object {
    /**
     * These three action ids are the same ones ServicesAdapter navigates to directly by raw id for
     * service ids 0, 1 and 2.
     */
    fun actionNavigationServicesToNavigationListStorage(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_services_to_navigation_list_storage)

    fun actionNavigationServicesToNavigationListFreight(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_services_to_navigation_list_freight)

    fun actionNavigationServicesToNavigationLoan(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_services_to_navigation_loan)
  }
}
