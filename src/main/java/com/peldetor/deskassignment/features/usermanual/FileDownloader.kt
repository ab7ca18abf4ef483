/*
 * Streams an HTTP GET response into a local file as a cold Observable of percent progress. Each
 * subscription sends its own blocking request through a client with 30-second timeouts. It copies
 * the body in 8 KB chunks and completes only after the file stream is closed. A non-2xx status or
 * a missing body ends in an error instead.
 */
package com.peldetor.deskassignment.features.usermanual

import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit

class FileDownloader(okHttpClient: OkHttpClient) {

    companion object {
        /**
         * 8192 bytes read per chunk, so one progress value is computed per chunk at most.
         */
        private const val BUFFER_LENGTH_BYTES = 1024 * 8
        private const val HTTP_TIMEOUT = 30
    }

    /**
     * newBuilder derives a client that shares the given one's connection pool and dispatcher, but
     * with its own timeouts; the passed-in client keeps its settings.
     */
    private val okHttpClient = okHttpClient.newBuilder().connectTimeout(HTTP_TIMEOUT.toLong(), TimeUnit.SECONDS)
        .readTimeout(HTTP_TIMEOUT.toLong(), TimeUnit.SECONDS)
        .build()

    /** Downloads [url] into [file], emitting the progress in percent after each chunk. */
    fun download(url: String, file: File): Observable<Int> =
        Observable.create { emitter ->
            val request = Request.Builder()
                .url(url)
                .build()
            // execute blocks until the headers arrive, so it runs on whatever thread subscribes.
            val response = okHttpClient.newCall(request).execute()
            val body = response.body()
            val responseCode = response.code()
            // Only 200 to 299 is accepted; for example, 404 or 500 skips to the throw.
            if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE && body != null) {
                val length = body.contentLength()
                val input = body.byteStream()
                FileOutputStream(file).use { output ->
                    val data = ByteArray(BUFFER_LENGTH_BYTES)
                    // read returns -1 at end of stream, which ends the loop.
                    var count: Int = input.read(data)
                    var total: Long = 0
                    while (count >= 0) {
                        output.write(data, 0, count)
                        total += count.toLong()
                        count = input.read(data)
                        // Emitted after the next read, so the last value follows end of stream.
                        // For example, 16384 of 16384 bytes gives 100. An unknown length (-1)
                        // reports no progress.
                        if (length > 0) emitter.onNext((total * 100 / length).toInt())
                    }
                }
            } else {
                // Thrown inside create, so it reaches the subscriber as onError rather than
                // crashing the caller.
                throw IllegalArgumentException("Error occurred when do http get $url")
            }
            emitter.onComplete()
        }
}
