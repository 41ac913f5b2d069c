/*
 * Builds the two navigation actions that leave the client registration screen: one to login with
 * optional source and userId, and one to verification with id, email, password and source. Callers
 * get them only through the companion factories, which return plain NavDirections. Each private
 * data class pairs an action id from R with a Bundle built from its own fields.
 */
package com.allenex.agrimisr.ui.global.account.clientAuth

import android.os.Bundle

import androidx.navigation.NavDirections

import com.allenex.agrimisr.R

class RegisterClientFragmentDirections private constructor() {
  private data class ActionNavigationRegisterClientToNavigationLogin(
    val source: Int = 0,
    val userId: Int = 0
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_navigation_register_client_to_navigation_login

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Both values default to 0, so a login action created with no arguments still puts both
      // keys, each holding 0.
      result.putInt("source", this.source)
      result.putInt("userId", this.userId)
      return result
    }
  }

  private data class ActionNavigationRegisterClientToNavigationVerification(
    val id: Int,
    val email: String,
    val password: String,
    val source: Int
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_navigation_register_client_to_navigation_verification

    override fun getArguments(): Bundle {
      val result = Bundle()
      // These are the four keys VerificationFragmentArgs.fromBundle requires, so leaving one out
      // would make that read throw.
      result.putInt("id", this.id)
      result.putString("email", this.email)
      result.putString("password", this.password)
      result.putInt("source", this.source)
      return result
    }
  }

  companion object {
    fun actionNavigationRegisterClientToNavigationLogin(source: Int = 0, userId: Int = 0):
        NavDirections = ActionNavigationRegisterClientToNavigationLogin(source, userId)

    fun actionNavigationRegisterClientToNavigationVerification(
      id: Int,
      email: String,
      password: String,
      source: Int
    ): NavDirections = ActionNavigationRegisterClientToNavigationVerification(id, email, password,
        source)
  }
}
