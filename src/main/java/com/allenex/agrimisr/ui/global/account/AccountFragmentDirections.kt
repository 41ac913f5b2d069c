/*
 * Builds the NavDirections the account screen hands to NavController.navigate, one factory per
 * action leaving the account destination. Actions without arguments use ActionOnlyNavDirections,
 * which carries only the action id. The login action carries source and userId as Int bundle
 * entries. The private constructor leaves the companion factories as the only entry point.
 */
package com.allenex.agrimisr.ui.global.account

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.allenex.agrimisr.R

class AccountFragmentDirections private constructor() {
  /**
   * Writes both keys on every call, so the login screen gets explicit zeros when defaults are
   * used; the keys match those LoginFragmentArgs reads.
   */
  private data class ActionNavigationAccountToNavigationLogin(
    val source: Int = 0,
    val userId: Int = 0
  ) : NavDirections {

    override fun getActionId(): Int = R.id.action_navigation_account_to_navigation_login

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("source", this.source)
      result.putInt("userId", this.userId)
      return result
    }
  }

  companion object {
    fun actionNavigationAccountToNavigationProfile(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_account_to_navigation_profile)

    /**
     * For example, passing source = 2 gives an arguments bundle of source = 2 and userId = 0.
     */
    fun actionNavigationAccountToNavigationLogin(source: Int = 0, userId: Int = 0): NavDirections =
        ActionNavigationAccountToNavigationLogin(source, userId)

    fun actionNavigationAccountToNavigationRegisterStorage(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_account_to_navigation_register_storage)

    fun actionNavigationAccountToNavigationRegisterFreight(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_account_to_navigation_register_freight)

    fun actionNavigationAccountToNavigationReservation(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_account_to_navigation_reservation)
  }
}
