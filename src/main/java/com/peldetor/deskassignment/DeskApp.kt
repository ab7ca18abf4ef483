/*
 * Application class that applies the saved language to the app-wide context the same way the
 * activities do. It keeps a static reference to itself so code without a Context can still reach
 * the application context.
 */
package com.peldetor.deskassignment

import android.app.Application
import android.content.Context
import android.util.Log
import com.peldetor.deskassignment.helpers.ResourceHelper
import com.peldetor.deskassignment.managers.UserManager

class DeskApp : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    override fun attachBaseContext(newBase: Context) {
        val languageCode = UserManager.getLanguage(newBase)

        Log.d("DeskApp", "language code: " + languageCode)

        super.attachBaseContext(
            ResourceHelper.updateResources(
                newBase, languageCode ?: "en"
            )
        )
    }

    companion object {
        private var instance: DeskApp? = null

        fun getAppContext(): Context {
            // Throws if called before onCreate has stored the instance.
            return instance!!.applicationContext
        }
    }
}
