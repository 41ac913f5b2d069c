/*
 * Offers one argument-free action from the rent-storage screen back to services. Because the
 * constructor is private, it is reached only through the companion factory.
 */
package com.allenex.agrimisr.ui.global.services.rent_storage

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.allenex.agrimisr.R

class RentStorageFragmentDirections private constructor() {
  companion object {
    fun actionNavigationRentStorageToNavigationServices(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_rent_storage_to_navigation_services)
  }
}
