/*
 * Holds the four arguments a verification screen receives through Android Navigation: an Int id,
 * non-null email and password strings, and an Int source. toBundle writes them under the keys
 * "id", "email", "password" and "source", and fromBundle reads those same keys back. The two key
 * sets must stay in step, so a Bundle made by toBundle gives an equal object from fromBundle.
 */
package com.allenex.agrimisr.ui.global.account

import android.os.Bundle

import androidx.navigation.NavArgs

data class VerificationFragmentArgs(
    val id: Int,
    val email: String,
    val password: String,
    val source: Int
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("id", this.id)
        result.putString("email", this.email)
        result.putString("password", this.password)
        result.putInt("source", this.source)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): VerificationFragmentArgs {
            // The Bundle's class loader is set to this class's loader before any value is read
            // from it.
            bundle.classLoader = VerificationFragmentArgs::class.java.classLoader
            // Keys are checked in the order id, email, password, source, and the first absent key
            // throws IllegalArgumentException naming it; a Bundle lacking both email and source
            // reports email.
            if (bundle.containsKey("id")) {
                val id: Int = bundle.getInt("id")
                if (bundle.containsKey("email")) {
                    val email: String? = bundle.getString("email")
                    // A key that is present but holds a null string is rejected as well, because
                    // email and password are non-null properties.
                    if (email == null) {
                        throw IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.")
                    } else if (bundle.containsKey("password")) {
                        val password: String? = bundle.getString("password")
                        if (password == null) {
                            throw IllegalArgumentException("Argument \"password\" is marked as non-null but was passed a null value.")
                        } else if (bundle.containsKey("source")) {
                            // containsKey guards each getInt because getInt returns 0 for an
                            // absent key, which would be indistinguishable from a real 0.
                            val source: Int = bundle.getInt("source")
                            return VerificationFragmentArgs(id, email, password, source)
                        } else {
                            throw IllegalArgumentException("Required argument \"source\" is missing and does not have an android:defaultValue")
                        }
                    } else {
                        throw IllegalArgumentException("Required argument \"password\" is missing and does not have an android:defaultValue")
                    }
                } else {
                    throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
                }
            } else {
                throw IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue")
            }
        }
    }
}
