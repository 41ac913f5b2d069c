/*
 * Holds the login destination's arguments and converts them to and from a Bundle under the keys
 * "source" and "userId", each defaulting to 0.
 */
package com.allenex.agrimisr.ui.global.account

import android.os.Bundle
import androidx.navigation.NavArgs

data class LoginFragmentArgs(
  val source: Int = 0,
  val userId: Int = 0
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("source", this.source)
    result.putInt("userId", this.userId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): LoginFragmentArgs {
      // Sets the class loader before reading values from the bundle.
      bundle.setClassLoader(LoginFragmentArgs::class.java.classLoader)
      val __source : Int
      // A missing key falls back to 0, so a bundle holding only source = 2 yields (2, 0).
      if (bundle.containsKey("source")) {
        __source = bundle.getInt("source")
      } else {
        __source = 0
      }
      val __userId : Int
      if (bundle.containsKey("userId")) {
        __userId = bundle.getInt("userId")
      } else {
        __userId = 0
      }
      return LoginFragmentArgs(__source, __userId)
    }
  }
}
