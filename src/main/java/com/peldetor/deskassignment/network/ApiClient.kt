package com.peldetor.deskassignment.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit ApiService on Constants.BASE_URL_API. Its OkHttp client runs AuthInterceptor
 * with the asking context, and is rebuilt only when another context asks; every client shares one
 * dispatcher, so okHttpClient.dispatcher().cancelAll() cancels all calls made through this
 * ApiClient.
 */
class ApiClient {

    private val dispatcher = Dispatcher()
    private var apiService: ApiService? = null
    private var serviceContext: Context? = null

    var okHttpClient: OkHttpClient = OkHttpClient.Builder().dispatcher(dispatcher).build()
        private set

    fun getApiService(context: Context): ApiService {
        val service = apiService
        if (service != null && serviceContext === context) {
            return service
        }
        okHttpClient = OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .addInterceptor(AuthInterceptor(context))
            .build()
        // Retrofit calls back on the main thread as on a device, also where it doesn't see Android.
        val mainHandler = Handler(Looper.getMainLooper())
        val newService = Retrofit.Builder()
            .baseUrl(Constants.BASE_URL_API)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { mainHandler.post(it) }
            .build()
            .create(ApiService::class.java)
        apiService = newService
        serviceContext = context
        return newService
    }

    /**
     * A client without AuthInterceptor, for the token refresh that the interceptor itself sends.
     */
    fun simpleOkhttpClient(context: Context): OkHttpClient = OkHttpClient.Builder().build()
}
