package com.peldetor.deskassignment.helpers

import android.content.Context
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.peldetor.deskassignment.R

object BiometricsUtils {

    /**
     * A single slot: the last listener set is the one a successful prompt calls.
     */
    private var onAuthenticationSucceeded: (() -> Unit)? = null

    fun setOnAuthenticationSucceeded(listener: () -> Unit) {
        onAuthenticationSucceeded = listener
    }

    /**
     * The prompt reports on the main thread. Errors and failed attempts are shown by the prompt
     * itself, so only a success is passed on.
     */
    fun instanceOfBiometricPrompt(context: Context, activity: FragmentActivity): BiometricPrompt {
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                onAuthenticationSucceeded?.invoke()
            }
        }
        return BiometricPrompt(activity, ContextCompat.getMainExecutor(context), callback)
    }

    fun getPromptInfo(context: Context): BiometricPrompt.PromptInfo =
        BiometricPrompt.PromptInfo.Builder()
            .setTitle(context.getString(R.string.app_name))
            .setNegativeButtonText(context.getString(R.string.cancel))
            .build()
}
