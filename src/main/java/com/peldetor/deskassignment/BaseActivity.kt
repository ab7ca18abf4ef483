/*
 * Base for the app's activities: before the context is attached, it is wrapped with resources set
 * to the user's saved language, falling back to "en" when none is stored.
 */
package com.peldetor.deskassignment

import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.peldetor.deskassignment.helpers.ResourceHelper
import com.peldetor.deskassignment.managers.UserManager

open class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        val languageCode = UserManager.getLanguage(newBase)
        Log.d("BaseActivity", "language code: " + languageCode)
        super.attachBaseContext(ResourceHelper.updateResources(newBase, languageCode ?: "en"))
    }

}
