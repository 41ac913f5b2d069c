/*
 * Reads four remote config values, which App gives defaults, and reports to the listener once per
 * check() call. Callers chain with(context), onUpdateNeeded and check(). The Builder only carries
 * the optional listener; without one, the values are read but nothing is reported.
 */
package com.allenex.agrimisr.utils

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Compares the installed version with the version the remote config requires and reports the
 * store link to open, or "" when no update is needed, with the API base URL.
 */
class ForceUpdateChecker(private val context: Context, private val listener: OnUpdateNeededListener?) {

    interface OnUpdateNeededListener {
        fun onUpdateNeeded(updateUrl: String?, baseURL: String)
    }

    fun check() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val required = remoteConfig.getString(KEY_CURRENT_VERSION)
        // A null versionName becomes "", which parses as the single part 0.
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        // Both conditions must hold: the flag is on and the installed version is older. Installed
        // "1.2" against required "1.2.1" compares 1=1, then 2=2, then 0<1, so the store URL is
        // sent.
        val updateUrl = if (remoteConfig.getBoolean(KEY_UPDATE_REQUIRED) && isOlder(installed, required))
            remoteConfig.getString(KEY_UPDATE_URL) else ""
        listener?.onUpdateNeeded(updateUrl, remoteConfig.getString(KEY_BASE_URL))
    }

    /**
     * Compares dotted versions part by part, so "1.9" is older than "1.10".
     */
    private fun isOlder(installed: String, required: String): Boolean {
        val a = installed.split(".").map { it.toIntOrNull() ?: 0 }
        val b = required.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            // Missing parts count as 0, so "1.0" equals "1". A non-numeric part such as "2b" also
            // counts as 0.
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (x != y) return x < y
        }
        return false
    }

    class Builder(private val context: Context) {
        private var listener: OnUpdateNeededListener? = null

        fun onUpdateNeeded(listener: OnUpdateNeededListener): Builder {
            this.listener = listener
            return this
        }

        fun check() = ForceUpdateChecker(context, listener).check()
    }

    companion object {
        const val KEY_UPDATE_REQUIRED = "force_update_required"
        const val KEY_CURRENT_VERSION = "force_update_current_version"
        const val KEY_UPDATE_URL = "force_update_store_url"
        const val KEY_BASE_URL = "api_base_url"

        fun with(context: Context): Builder = Builder(context)
    }
}
