// Stand-in for NetworkChecker of com.wessam.library (not served): asks ConnectivityManager whether
// the device has a connected network.
package com.wessam.library

import android.content.Context
import android.net.ConnectivityManager

object NetworkChecker {

    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
