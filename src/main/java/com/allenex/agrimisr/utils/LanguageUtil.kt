/*
 * Saves a chosen language code in Prefs and returns a Context whose resources use that locale. On
 * API 24 and later it builds a new configuration context, and on older releases it changes the
 * existing resources in place. Both routes also replace the JVM default Locale. getAppLanguage
 * reads the saved code back and falls back to "ar" when none is saved.
 */
package com.allenex.agrimisr.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.Log
import java.util.Locale

object LanguageUtil {

    /**
     * This is the preference key for the language code; because it is a var, reassigning it
     * changes the key used by both setAppLanguage and getAppLanguage.
     */
    var LanguageState = "LanguageState"

    fun setAppLanguage(
        context: Context,
        localeLang: String
    ): Context {
        Prefs.putString(LanguageState, localeLang)
        // The locale is applied to the application context, not the caller's context, so callers
        // must use the returned Context to get localized resources.
        return setAppLocale(context.applicationContext, localeLang)
    }

    fun getAppLanguage(): String? {
        return Prefs.getString(LanguageState, "ar")
    }

     private fun setAppLocale(
        context: Context,
        localeLang: String
    ): Context {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            updateResources(context, localeLang)
        else
            updateResourcesLegacy(context, localeLang)
    }

    fun updateResources(
        context: Context,
        language: String
    ): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)
        // The new Configuration sets only the locale and layout direction;
        // createConfigurationContext applies these on top of the context's own settings, so "ar"
        // gives right-to-left layout.
        val configuration = Configuration()
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        return context.createConfigurationContext(configuration)
    }

    @Suppress("DEPRECATION")
    private fun updateResourcesLegacy(
        context: Context,
        language: String
    ): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val resources = context.resources
        // This changes the live configuration object, so the same context is updated and returned.
        val configuration = resources.configuration
        configuration.locale = locale
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return context
    }

    fun getDeviceLocale() : String{
        Log.e("getDeviceLocale",Locale.getDefault().isO3Language)
        // isO3Language gives a three-letter code, such as "ara", not the two-letter form that
        // setAppLanguage saves.
        return Locale.getDefault().isO3Language
    }

}
