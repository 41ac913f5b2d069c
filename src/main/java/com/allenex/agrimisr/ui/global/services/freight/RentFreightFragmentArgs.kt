/*
 * Carries the freight id argument for RentFreightFragment and converts it to and from a Bundle
 * under the key "id".
 */
package com.allenex.agrimisr.ui.global.services.freight

import android.os.Bundle

import androidx.navigation.NavArgs

data class RentFreightFragmentArgs(
    val id: Int = 0
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("id", this.id)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): RentFreightFragmentArgs {
            bundle.setClassLoader(RentFreightFragmentArgs::class.java.classLoader)
            val __id : Int
            // A missing key gives 0, which matches the constructor default.
            if (bundle.containsKey("id")) {
                __id = bundle.getInt("id")
            } else {
                __id = 0
            }
            return RentFreightFragmentArgs(__id)
        }
    }
}
