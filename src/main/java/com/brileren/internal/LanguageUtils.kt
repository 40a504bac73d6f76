/*
 * Stores the chosen language code in default shared preferences and applies it as the default
 * Locale and as the context's resource configuration. getLanguage falls back to the device
 * language when nothing is saved, keeping only en, vi, km, th, zh or in and using en otherwise.
 * applyLanguage and saveLanguage both go through createLocaleContext.
 */
package com.brileren.internal

import android.content.Context
import android.content.res.Configuration
import android.preference.PreferenceManager
import java.util.Locale

object LanguageUtils {
    fun getLanguage(context: Context): String {
        // For example, a device set to French with no saved value gives "en". A saved value is
        // returned exactly as it was stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("language_key", Locale.getDefault().language
                        .let { if (it == "en" || it == "vi" || it == "km" || it == "th" || it == "zh" || it == "in") it else "en" })
                .toString()
    }

    fun applyLanguage(context: Context) {
        val lang = getLanguage(context)
        createLocaleContext(context, lang)
    }

    private fun createLocaleContext(context: Context, lang: String): Context {
        val locale = Locale(lang)
        Locale.setDefault(locale)

        var res = context.resources
        val config = Configuration(res.configuration)
        config.setLocale(locale)
        // The passed context's own resources take the language too, not only the returned context.
        res.updateConfiguration(config, res.displayMetrics)

        return context.createConfigurationContext(config)
    }

    fun saveLanguage(context: Context, lang: String) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString("language_key", lang).commit()

        createLocaleContext(context, lang)
    }
}
