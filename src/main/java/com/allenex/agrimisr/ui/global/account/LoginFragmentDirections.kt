/*
 * Builds the NavDirections the login screen passes to NavController.navigate, one companion
 * factory per action leaving the login destination. The four actions without arguments use
 * ActionOnlyNavDirections with just the action id. The two rent actions are private data classes
 * that put their Int argument under the key "id", so equal ids give equal directions objects. The
 * private constructor leaves the companion factories as the only entry point.
 */
package com.allenex.agrimisr.ui.global.account

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.allenex.agrimisr.R

class LoginFragmentDirections private constructor() {
  /**
   * Always writes "id", so the rent-storage destination gets 0 when the caller passes no id.
   */
  private data class ActionNavigationLoginToNavigationRentStorage(
    val id: Int = 0
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_navigation_login_to_navigation_rent_storage

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("id", this.id)
      return result
    }
  }

  private data class ActionNavigationLoginToNavigationRentFreight(
    val id: Int = 0
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_navigation_login_to_navigation_rent_freight

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("id", this.id)
      return result
    }
  }

  companion object {
    fun actionNavigationLoginToNavigationRegisterClient(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_login_to_navigation_register_client)

    fun actionNavigationLoginToNavigationRegisterStorage(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_login_to_navigation_register_storage)

    fun actionNavigationLoginToNavigationRegisterFreight(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_login_to_navigation_register_freight)

    fun actionNavigationLoginToStorageNavigation(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_login_to_storage_navigation)

    /**
     * For example, id = 5 gives an arguments bundle holding id = 5 for the rent-storage action.
     */
    fun actionNavigationLoginToNavigationRentStorage(id: Int = 0): NavDirections =
        ActionNavigationLoginToNavigationRentStorage(id)

    /**
     * Same as the rent-storage factory, but the action id points at the rent-freight destination.
     */
    fun actionNavigationLoginToNavigationRentFreight(id: Int = 0): NavDirections =
        ActionNavigationLoginToNavigationRentFreight(id)
  }
}
