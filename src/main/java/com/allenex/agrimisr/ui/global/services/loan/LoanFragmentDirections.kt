/*
 * Supplies the single navigation action from the loan screen to client login, carrying source and
 * userId Int arguments that default to 0. Both the class and its action type are closed to
 * callers, who reach the action only through the companion factory.
 */
package com.allenex.agrimisr.ui.global.services.loan

import android.os.Bundle
import androidx.navigation.NavDirections
import com.allenex.agrimisr.R

class LoanFragmentDirections private constructor() {
  private data class ActionNavigationLoanToNavigationLoginClient(
    public val source: Int = 0,
    public val userId: Int = 0
  ) : NavDirections {
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("source", this.source)
      result.putInt("userId", this.userId)
      return result
    }

    override fun getActionId(): Int = R.id.action_navigation_loan_to_navigation_login_client
  }

  companion object {
    fun actionNavigationLoanToNavigationLoginClient(source: Int = 0, userId: Int = 0):
        NavDirections = ActionNavigationLoanToNavigationLoginClient(source, userId)
  }
}
