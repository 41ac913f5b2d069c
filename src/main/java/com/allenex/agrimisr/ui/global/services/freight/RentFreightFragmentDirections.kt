/*
 * Provides the argument-free navigation action that leads from the freight rental screen to the
 * services screen.
 */
package com.allenex.agrimisr.ui.global.services.freight

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.allenex.agrimisr.R

/**
 * The private constructor means it is used only through the companion.
 */
class RentFreightFragmentDirections private constructor() {
    companion object {
        fun actionNavigationRentFreightToNavigationServices(): NavDirections = ActionOnlyNavDirections(R.id.action_navigation_rent_freight_to_navigation_services)
    }
}
