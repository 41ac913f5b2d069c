package com.allenex.agrimisr.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's SharedPreferences. App calls init before any activity starts, so
 * LanguageUtil and TokenManager can read it from their first use.
 */
object Prefs {

    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    }

    /**
     * A missing key reads as "", which SplashActivity takes for "no stored token".
     */
    fun getString(key: String, defValue: String = ""): String? = preferences.getString(key, defValue)

    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    fun getInt(key: String, defValue: Int): Int = preferences.getInt(key, defValue)

    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun remove(key: String) = preferences.edit().remove(key).apply()
}
