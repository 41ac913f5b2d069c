/*
 * Builds NavDirections for the two navigation actions leaving the storage registration screen,
 * each pairing an action id with a Bundle of its arguments. The constructor and both data classes
 * are private, so callers get instances only through the companion factory functions.
 */
package com.allenex.agrimisr.ui.global.account.storageAuth

import android.os.Bundle

import androidx.navigation.NavDirections

import com.allenex.agrimisr.R

class RegisterStorageFragmentDirections private constructor() {
  private data class ActionNavigationRegisterStorageToNavigationVerification(
    val id: Int,
    val email: String,
    val password: String,
    val source: Int
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_navigation_register_storage_to_navigation_verification

    /**
     * The Bundle keys id, email, password and source must match the argument names the
     * verification destination reads.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("id", this.id)
      result.putString("email", this.email)
      result.putString("password", this.password)
      result.putInt("source", this.source)
      return result
    }
  }

  /**
   * Both arguments default to 0, so the no-argument call made by RegisterStorageFragment sends
   * source 0 and userId 0.
   */
  private data class ActionNavigationRegisterStorageToNavigationLogin(
    val source: Int = 0,
    val userId: Int = 0
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_navigation_register_storage_to_navigation_login

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("source", this.source)
      result.putInt("userId", this.userId)
      return result
    }
  }

  companion object {
    fun actionNavigationRegisterStorageToNavigationVerification(
      id: Int,
      email: String,
      password: String,
      source: Int
    ): NavDirections =
        ActionNavigationRegisterStorageToNavigationVerification(id, email, password, source)

    fun actionNavigationRegisterStorageToNavigationLogin(source: Int = 0, userId: Int = 0):
        NavDirections = ActionNavigationRegisterStorageToNavigationLogin(source, userId)
  }
}
