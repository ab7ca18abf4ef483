package com.peldetor.deskassignment.helpers

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object ResourceHelper {

    /**
     * Returns a context whose resources resolve in the given language, e.g. "es" picks values-es.
     * The default locale follows, so dates are formatted in that language too.
     */
    fun updateResources(context: Context, languageCode: String): Context {
        val locale = Locale(languageCode)
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }
}
