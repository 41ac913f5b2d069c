/*
 * Carries the storage id for the rent-storage screen, converting it to and from a Bundle under the
 * key "id".
 */
package com.allenex.agrimisr.ui.global.services.rent_storage

import android.os.Bundle
import androidx.navigation.NavArgs

data class RentStorageFragmentArgs(
  val id: Int = 0
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("id", this.id)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): RentStorageFragmentArgs {
      bundle.setClassLoader(RentStorageFragmentArgs::class.java.classLoader)
      val _id : Int
      // A missing key yields 0, which matches the constructor default.
      if (bundle.containsKey("id")) {
        _id = bundle.getInt("id")
      } else {
        _id = 0
      }
      return RentStorageFragmentArgs(_id)
    }
  }
}
