/*
 * Shows a user guide PDF. On view creation it downloads the file into the cache directory,
 * toasting throttled progress, and hands a PdfReader to the pager's adapter only once the download
 * completes. Tabs are labelled from 1 after pager positions. Destroying the view cancels a running
 * download and closes any reader.
 */
package com.peldetor.deskassignment.features.usermanual

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.network.Constants
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.TimeUnit

class UserManualFragment : Fragment() {

    companion object {
        private const val FILE_NAME = "UserGuide.pdf"
    }

    /**
     * Built on first use, once per fragment instance.
     */
    private val fileDownloader by lazy { FileDownloader(OkHttpClient.Builder().build()) }
    private var pdfReader: PdfReader? = null
    /**
     * Starts disposed so onDestroyView can dispose it unconditionally, even if no download began.
     */
    private var disposable: Disposable = Disposables.disposed()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Replaces RxJava's process-wide handler for errors that cannot be delivered, such as one
        // raised after disposal; it is set again on every view creation.
        RxJavaPlugins.setErrorHandler { Log.e("Error", it.localizedMessage) }
        return inflater.inflate(R.layout.fragment_user_manual, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ViewPager2>(R.id.pdf_view_pager).adapter = PageAdaptor()
        // Same name every time, so a new download truncates and overwrites the previous file.
        val file = File(requireActivity().cacheDir, FILE_NAME)

        requireView().findViewById<View>(R.id.pdfDownloadProgressBar).visibility = View.VISIBLE
        // Subscribed on io because the request blocks. throttleFirst passes one value, then drops
        // others for 2 s: for example, 10% at 0 s is shown, 40% at 1 s is dropped, and 70% at 2.1
        // s is shown. LATEST keeps only the newest value if the main thread lags.
        disposable = fileDownloader.download(Constants.USER_GUIDE_PDF, file)
            .throttleFirst(2, TimeUnit.SECONDS)
            .toFlowable(BackpressureStrategy.LATEST)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Toast.makeText(requireContext(), "$it% Downloaded", Toast.LENGTH_SHORT).show()
            }, {
                // On failure no reader is created, so the pager stays without a renderer.
                requireView().findViewById<View>(R.id.pdfDownloadProgressBar).visibility = View.GONE
                Toast.makeText(requireContext(), it.localizedMessage, Toast.LENGTH_SHORT).show()
            }, {
                requireView().findViewById<View>(R.id.pdfDownloadProgressBar).visibility = View.GONE
                Toast.makeText(requireContext(), "Complete Downloaded", Toast.LENGTH_SHORT).show()
                // Opened only on completion, so the file is fully written. It is stored in
                // pdfReader so onDestroyView can close it.
                val reader = PdfReader(file)
                (requireView().findViewById<ViewPager2>(R.id.pdf_view_pager).adapter as PageAdaptor)
                    .setupPdfRenderer(reader)
                pdfReader = reader
            })

        // Position 0 is labelled "1".
        TabLayoutMediator(
            requireView().findViewById(R.id.pdf_page_tab),
            requireView().findViewById<ViewPager2>(R.id.pdf_view_pager)
        ) { tab, position -> tab.text = "${position + 1}" }.attach()
    }

    // The download and the reader belong to the view; a recreated view starts its own.
    override fun onDestroyView() {
        super.onDestroyView()
        disposable.dispose()
        // Null if the download never completed.
        pdfReader?.close()
    }
}
