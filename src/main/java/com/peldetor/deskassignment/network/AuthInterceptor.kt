/*
 * Attaches a Bearer access token to every outgoing request while credentials exist. When
 * UserManager.checkToken reports the token unusable, it first refreshes the token synchronously
 * through a separate OkHttp client and a fresh Retrofit ApiService. On HTTP 200 the new tokens are
 * decoded and saved through UserManager. Otherwise the stored token is deleted, the user is sent
 * to LoginActivity, and the request still goes out with the old token. With no credentials the
 * request passes through with no Authorization header.
 */
package com.peldetor.deskassignment.network

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

import com.peldetor.deskassignment.LoginActivity
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.helpers.JWTDecoder
import com.peldetor.deskassignment.managers.UserManager
import com.peldetor.deskassignment.models.Credentials
import com.peldetor.deskassignment.network.requests.RefreshTokenRequest
import com.peldetor.deskassignment.network.responses.JWT

import java.io.IOException

import kotlinx.coroutines.runBlocking

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AuthInterceptor(val context: Context): Interceptor {

    @Throws(IOException::class, InterruptedException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        // Locks on this interceptor so that concurrent requests refresh one at a time; a request
        // waiting here reads whatever credentials the refresh ahead of it saved.
        synchronized(this) {

            val builder = chain.request().newBuilder()
            // Read once; this local keeps the old tokens even after deleteToken runs below.
            val credentials = UserManager.credentials
            if (credentials != null) {
                Log.d("RefreshTokenTAG", "token: "+ UserManager.checkToken(context))
                // checkToken runs again here, apart from the log call above; false takes the
                // refresh path.
                if (!UserManager.checkToken(context)) {
                    // The refresh goes through its own client and Retrofit instance rather than
                    // chain.proceed, so it is not sent as the request being intercepted.
                    val simpleClient: OkHttpClient = ApiClient().simpleOkhttpClient(context)

                    // execute() blocks this OkHttp worker thread until the refresh answers; an
                    // IOException from it leaves intercept and fails the original call.
                    val responseNewToken = runBlocking {
                        Retrofit.Builder().client(simpleClient)
                            .baseUrl(Constants.BASE_URL_API)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build().create(ApiService::class.java)
                            .refreshToken(RefreshTokenRequest(credentials.accessToken, credentials.refreshToken))
                            .execute()
                    }


                    // Any status other than 200, including other 2xx codes, counts as a failed
                    // refresh.
                    return if (responseNewToken.code() != 200) {
                        //there was a problem refreshing the token
                        UserManager.deleteToken(context)
                        // A Toast needs a Looper thread, so the message is posted to the main
                        // thread instead of being shown from the network thread.
                        val mainHandler = Handler(Looper.getMainLooper())
                        mainHandler.post { //Toast to alert user session has expired
                            Toast.makeText(
                                context,
                                context.resources.getString(R.string.session_expired),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        val responseIntent = Intent(context, LoginActivity::class.java)
                        responseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        context.startActivity(responseIntent)

                        Log.d("RefreshTokenTAG", "closing activity: "+context)
                        Log.d("RefreshTokenTAG", "responseNewTokenLoginModel.code(): "+responseNewToken.code())
                        Log.d("RefreshTokenTAG", "responseNewTokenLoginModel.body(): "+responseNewToken.body())
                        Log.d("RefreshTokenTAG", "responseNewTokenLoginModel.message(): "+responseNewToken.message())
                        Log.d("RefreshTokenTAG", "responseNewTokenLoginModel.errorBody(): "+responseNewToken.errorBody()?.string())

                        // credentials is the value read before deleteToken, so the request is
                        // still sent with the token that checkToken rejected.
                        builder.addHeader(
                            "Authorization",
                            "Bearer " + credentials.accessToken
                        )
                        chain.proceed(builder.build())
                    } else {
                        //the token has been refreshed
                        val responseNewTokenLoginModel = responseNewToken.body()
                        if (responseNewTokenLoginModel != null) {
                            // Expiry, nameid and role for the saved Credentials come from the
                            // claims decoded out of the new access token.
                            val jwt: JWT = JWTDecoder.decode(responseNewTokenLoginModel.accessToken, JWT::class.java)
                            UserManager.saveCredentials(
                                Credentials(
                                    responseNewTokenLoginModel.accessToken,
                                    responseNewTokenLoginModel.refreshToken,
                                    jwt.expirationDate,
                                    jwt.nameid,
                                    jwt.role
                                ), context
                            )
                        }
                        // Read back from UserManager instead of the response; if the body was
                        // null, this is whatever was already stored, and a null value puts the
                        // text null after Bearer.
                        val newCredentials: Credentials? = UserManager.credentials
                        builder.addHeader(
                            "Authorization",
                            "Bearer " + newCredentials?.accessToken
                        )
                        chain.proceed(builder.build())
                    }
                } else {
                    builder.addHeader(
                        "Authorization",
                        "Bearer " + credentials.accessToken
                    )
                }
            }
            // Reached only with no credentials or with a token that checkToken accepted; both
            // refresh branches return their own proceed result above.
            return chain.proceed(builder.build())
        }

    }
}
