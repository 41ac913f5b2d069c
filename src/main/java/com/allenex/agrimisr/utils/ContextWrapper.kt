package com.allenex.agrimisr.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * The activities wrap their base context in the saved app language, so resources, and with Arabic
 * the right-to-left layout direction, follow it.
 */
class ContextWrapper(base: Context) : android.content.ContextWrapper(base) {

    companion object {
        fun wrap(context: Context, newLocale: Locale): ContextWrapper {
            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(newLocale)
            configuration.setLayoutDirection(newLocale)
            return ContextWrapper(context.createConfigurationContext(configuration))
        }
    }
}
