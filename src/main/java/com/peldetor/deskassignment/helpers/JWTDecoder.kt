/*
 * Turns a JWT string into a typed object: it splits the token on dots, Base64url-decodes the
 * second segment and parses that JSON with Gson into the requested type. Failures surface as plain
 * Exceptions with the cause attached.
 */
package com.peldetor.deskassignment.helpers

import android.util.Base64
import com.google.gson.Gson
import java.lang.reflect.Type
import java.nio.charset.Charset

object JWTDecoder {

    fun <T> decode(token: String, typeOfT: Type): T { //type is the entity type
        // A token with no dot splits into one part, so parts[1] throws
        // ArrayIndexOutOfBoundsException; "h.p.s" gives p as the payload.
        val parts: Array<String> = splitToken(token)
        val body: String = base64Decode(parts[1])
        return parseJson(body, typeOfT)
    }

    @Throws(Exception::class)
    private fun <T> parseJson(json: String, typeOfT: Type): T {
        return try {
            Gson().fromJson(json, typeOfT) //json to the entity type
        } catch (e: Exception) {
            // Any Gson parse error is rethrown as one generic Exception that keeps the original
            // cause.
            throw Exception("The token's payload had an invalid JSON format.", e)
        }
    }

    private fun splitToken(token: String): Array<String> {
        val parts: MutableList<String> = Regex("\\.").split(token, 0).toMutableList()
        if (parts.size == 2 && token.endsWith(".")) {
            //Tokens with alg='none' have empty String as Signature.
            parts.add("")
        }
        return parts.toTypedArray()
    }


    private fun base64Decode(string: String): String {
        return try {
            // JWT segments are base64url without padding or line breaks, so these flags match that
            // alphabet; the bytes are then read as text in the platform default charset, which is
            // UTF-8 on Android.
            val bytes = Base64.decode(string, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
            return String(bytes, Charset.defaultCharset())
        } catch (e: IllegalArgumentException) {
            throw Exception("Received bytes didn't correspond to a valid Base64 encoded string.", e)
        }
    }
}
