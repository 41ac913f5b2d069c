/*
 * Builds NavDirections for the two actions that leave the freight list: one to login carrying
 * source and userId, and one to the rent screen carrying id. The constructor and both action
 * classes are private, so these objects can only be obtained through the companion factories. Each
 * action pairs a fixed action id with a Bundle that is built when getArguments is called.
 */
package com.allenex.agrimisr.ui.global.services.freight

import android.os.Bundle
import androidx.navigation.NavDirections
import com.allenex.agrimisr.R

class FreightListFragmentDirections private constructor() {
    companion object {
        fun actionNavigationListFreightToNavigationLogin(source: Int = 0, userId: Int = 0): NavDirections =
            ActionNavigationListFreightToNavigationLogin(
                source,
                userId
            )

        fun actionNavigationListFreightToNavigationRentFreight(id: Int = 0): NavDirections =
            ActionNavigationListFreightToNavigationRentFreight(
                id
            )
    }

    private data class ActionNavigationListFreightToNavigationLogin(
        val source: Int = 0,
        val userId: Int = 0
    ) : NavDirections {
        override fun getActionId() = R.id.action_navigation_list_freight_to_navigation_login

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments() = Bundle().apply {
            putInt("source", this@ActionNavigationListFreightToNavigationLogin.source)
            putInt("userId", this@ActionNavigationListFreightToNavigationLogin.userId)
        }
    }

    private data class ActionNavigationListFreightToNavigationRentFreight(
        val id: Int = 0
    ) : NavDirections {
        override fun getActionId() = R.id.action_navigation_list_freight_to_navigation_rent_freight

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments() = Bundle().apply {
            putInt("id", this@ActionNavigationListFreightToNavigationRentFreight.id)
        }
    }
}
