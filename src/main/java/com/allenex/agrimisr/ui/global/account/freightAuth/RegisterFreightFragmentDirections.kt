/*
 * Builds the two navigation actions that leave the freight registration screen, to verification
 * and to login. They follow the same pattern and use the same argument keys as the client
 * registration directions. Only the companion factories are public, and each returns a
 * NavDirections that pairs a freight-specific action id from R with a Bundle of its fields.
 */
package com.allenex.agrimisr.ui.global.account.freightAuth

import android.os.Bundle

import androidx.navigation.NavDirections

import com.allenex.agrimisr.R

class RegisterFreightFragmentDirections private constructor() {
  private data class ActionNavigationRegisterFreightToNavigationVerification(
    val id: Int,
    val email: String,
    val password: String,
    val source: Int
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_navigation_register_freight_to_navigation_verification

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The key names must match what VerificationFragmentArgs.fromBundle reads, since it throws
      // on any missing key or on a null email or password.
      result.putInt("id", this.id)
      result.putString("email", this.email)
      result.putString("password", this.password)
      result.putInt("source", this.source)
      return result
    }
  }

  private data class ActionNavigationRegisterFreightToNavigationLogin(
    val source: Int = 0,
    val userId: Int = 0
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_navigation_register_freight_to_navigation_login

    override fun getArguments(): Bundle {
      val result = Bundle()
      // With the default arguments, this Bundle holds source 0 and userId 0 rather than omitting
      // the keys.
      result.putInt("source", this.source)
      result.putInt("userId", this.userId)
      return result
    }
  }

  companion object {
    fun actionNavigationRegisterFreightToNavigationVerification(
      id: Int,
      email: String,
      password: String,
      source: Int
    ): NavDirections = ActionNavigationRegisterFreightToNavigationVerification(id, email, password,
        source)

    fun actionNavigationRegisterFreightToNavigationLogin(source: Int = 0, userId: Int = 0):
        NavDirections = ActionNavigationRegisterFreightToNavigationLogin(source, userId)
  }
}
