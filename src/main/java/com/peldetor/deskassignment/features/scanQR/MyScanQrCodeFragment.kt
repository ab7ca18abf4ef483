/*
 * Confirms a booking by taking a code either from the camera through CodeScanner or from a text
 * dialog, and passes it with the navigation argument bookingId to BookingManager.confirmBooking.
 * Both paths set isWaitingResponse and show the progress bar. The answer arrives later through the
 * ErrorManager and BookingManager callbacks, which initView installs and onDestroyView clears. The
 * camera preview is started only while the CAMERA permission is held and no response is pending.
 * On every resume, checkCameraPermission either starts the preview, requests the permission or
 * offers the app settings, and onPause stops the preview and releases the camera again.
 */
package com.peldetor.deskassignment.features.scanQR

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.DecodeCallback
import com.peldetor.deskassignment.MainActivity
import com.peldetor.deskassignment.R
import com.peldetor.deskassignment.managers.BookingManager
import com.peldetor.deskassignment.managers.ErrorManager

class MyScanQrCodeFragment : Fragment() {

    private val TAG = MyScanQrCodeFragment::class.java.simpleName
    private val args: MyScanQrCodeFragmentArgs by navArgs()
    /**
     * Created in initInputDialog during onViewCreated. The menu handler and the confirm callback
     * dereference it with !!, so they rely on the view having been created first.
     */
    private var inputDialog: TextInputDialog? = null
    /**
     * True from the moment a code is submitted until the user dismisses the response alert. While
     * it is set, resume, tap and permission checks do not restart the preview, so no second code
     * is decoded during a pending request.
     */
    private var isWaitingResponse = false
    /**
     * Matched in onRequestPermissionsResult so that only the result of this fragment's camera
     * request is handled.
     */
    private val REQUEST_CAMERA_PERMISSION_CODE = 1323
    /**
     * Set once the camera permission is asked for. A prompt the user has blocked is denied at once,
     * and the resume that follows must not ask again.
     */
    private var isPermissionRequested = false

    /**
     * Assigned in initView. checkCameraPermission uses it without a guard, which holds because
     * onResume always comes after onViewCreated.
     */
    private lateinit var codeScanner: CodeScanner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked and the keyboard item that opens
        // the text dialog does not appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_scan_qr_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        setToolbarTitle()
    }

    /*
    If we have deskName, show the occupy desk title with it.
    If we don't have, show the scan QR title.
     */
    private fun setToolbarTitle() {
        val deskNameParam = args.deskName
        if (!deskNameParam.isNullOrEmpty()) {
            (requireActivity() as MainActivity).supportActionBar?.title =
                resources.getString(R.string.occupy_desk_title, deskNameParam)
        } else {
            (requireActivity() as MainActivity).supportActionBar?.title =
                resources.getString(R.string.scan_QR_title)
        }
    }

    /**
     * The flag only controls whether the settings alert may appear when a rationale is due. For
     * example, on first launch the permission is missing and no rationale is due, so a request is
     * sent. After one denial the rationale is due, so the alert is shown when the flag is true.
     * Once prompts are blocked and the request has already been sent, nothing happens.
     */
    private fun checkCameraPermission(shouldShowPermissionsAlert: Boolean) {
        val cameraPermission = ContextCompat.checkSelfPermission(
            requireContext(),
            android.Manifest.permission.CAMERA
        )

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            val permissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
            if (permissionRationale) {
                if (shouldShowPermissionsAlert) {
                    showPermissionsAlert()
                }
            } else if (!isPermissionRequested) {
                // Issued once when no rationale is due, either on first use or after the user
                // blocked further prompts. In the latter case the request is denied without
                // showing any dialog.
                isPermissionRequested = true
                requestPermissions(
                    arrayOf(android.Manifest.permission.CAMERA),
                    REQUEST_CAMERA_PERMISSION_CODE
                )
            }
        } else {
            // Both conditions keep a resume during a pending request, or with the preview already
            // running, from starting it again.
            if (!codeScanner.isPreviewActive && !isWaitingResponse) {
                codeScanner.startPreview()
            }
        }
    }



    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CAMERA_PERMISSION_CODE) {
            // An empty grantResults, as when the prompt is interrupted, counts as a denial. A
            // denial only shows a toast, and the preview stays off until a later check finds the
            // permission granted.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(
                    context,
                    requireContext().getString(R.string.permission_granted),
                    Toast.LENGTH_SHORT
                ).show()
                codeScanner.startPreview()
            } else {
                Toast.makeText(
                    context,
                    requireContext().getString(R.string.permission_not_granted),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun initView() {
        val mainActivity = requireActivity()

        codeScanner = CodeScanner(mainActivity, requireView().findViewById(R.id.scanner_view))

        // The decode callback hops to the UI thread before it touches views or the scanner.
        codeScanner.decodeCallback = DecodeCallback {
            mainActivity.runOnUiThread {
                requireView().findViewById<View>(R.id.qr_code_progress_bar).visibility = View.VISIBLE
                val cameraPermission = ContextCompat.checkSelfPermission(
                    requireContext(),
                    android.Manifest.permission.CAMERA
                )
                if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                    // Stopping the preview here ends decoding, so one scan produces a single
                    // confirmBooking call. Like every preview call in this class, it runs only
                    // while the permission is held.
                    codeScanner.stopPreview()
                }
                isWaitingResponse = true
                // The decoded text is sent as the code for the booking named by the navigation
                // argument.
                BookingManager.confirmBooking(requireContext(), args.bookingId, it.text)
            }
        }

        // A tap restarts the preview after it was stopped, but not while a response is pending.
        requireView().findViewById<CodeScannerView>(R.id.scanner_view).setOnClickListener {
            val cameraPermission = ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.CAMERA
            )
            if (cameraPermission == PackageManager.PERMISSION_GRANTED && !isWaitingResponse) {
                codeScanner.startPreview()
            }
        }

        /**
        Callback is used to observe error responses. On response, the progressBar is hidden,
        the preview is stopped and the error is shown in an alert dialog.
        */
        ErrorManager.onErrorResponse = {
            requireView().findViewById<View>(R.id.qr_code_progress_bar).visibility = View.INVISIBLE
            val cameraPermission = ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.CAMERA
            )
            if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                codeScanner.stopPreview()
            }
            AlertDialog.Builder(requireContext())
                .setTitle(resources.getString(R.string.error))
                .setMessage(it)
                .setPositiveButton(requireContext().getString(R.string.ok)) { dialog, which ->
                    isWaitingResponse = false
                    // After an error the scanner resumes only if the text dialog exists and is
                    // closed, so a user who is typing a code is not interrupted by the camera.
                    // isWaitingResponse is cleared first, so a later tap or resume can also start
                    // the preview.
                    if (inputDialog != null) {
                        if (!inputDialog!!.isShowing) {
                            val cameraPermission = ContextCompat.checkSelfPermission(
                                requireContext(),
                                android.Manifest.permission.CAMERA
                            )
                            if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                                codeScanner.startPreview()
                            }
                        }
                    }
                }
                .setCancelable(false)
                .show()
        }

        /**
        Callback is used to observe success responses after confirming alphanumeric or QR code.
        On response, the progressBar is hidden and a success alert is shown; confirming it goes back.
        */
        BookingManager.onConfirmResponse = {
            requireView().findViewById<View>(R.id.qr_code_progress_bar).visibility = View.INVISIBLE
            val cameraPermission = ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.CAMERA
            )
            if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                codeScanner.stopPreview()
            }
            AlertDialog.Builder(requireContext())
                .setTitle(resources.getString(R.string.info))
                .setMessage(resources.getString(R.string.success_confirming_booking))
                .setPositiveButton(requireContext().getString(R.string.ok)) { dialog, which ->
                    activity?.onBackPressed()
                    codeScanner.stopPreview()
                    isWaitingResponse = false
                }
                .setCancelable(false)
                .show()
        }

        initInputDialog()
    }

    private fun initInputDialog() {
        // One dialog is built for each view, and its message label is set to the code prompt.
        inputDialog = TextInputDialog(requireContext())
        inputDialog!!.findViewById<TextView>(R.id.tv_message).text =
            resources.getString(R.string.enter_code)
        inputDialog!!.onConfirmClicked = {
            if (it.length > 0) {
                isWaitingResponse = true
                requireView().findViewById<View>(R.id.qr_code_progress_bar).visibility = View.VISIBLE
                // The dialog is dismissed before the request is sent, so the error alert's
                // isShowing check finds it closed and the preview can resume after OK.
                inputDialog!!.dismiss()
                BookingManager.confirmBooking(requireContext(), args.bookingId, it)
            } else {
                Toast.makeText(
                    requireContext(),
                    resources.getString(R.string.enter_code),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        inputDialog!!.onCancelClicked = {
            // Passing false resumes the preview, or asks for the permission if it was never asked,
            // without showing the settings alert on top of the screen.
            checkCameraPermission(false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Passing true lets the settings alert appear, and each return to this screen re-checks
        // the permission.
        checkCameraPermission(true)
    }

    override fun onPause() {
        // The guard skips the camera work when initView never ran.
        if (this::codeScanner.isInitialized) {
            val cameraPermission = ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.CAMERA
            )
            if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                codeScanner.stopPreview()
                // The camera is released on pause, and the next onResume reaches
                // checkCameraPermission, which starts the preview again when permitted.
                codeScanner.releaseResources()
            }
        }
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The managers outlive this screen, so a late response must not reach its destroyed view.
        ErrorManager.onErrorResponse = null
        BookingManager.onConfirmResponse = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is cleared before inflating, so this screen shows only the entries of
        // qr_code_menu.
        menu.clear()
        inflater.inflate(R.menu.qr_code_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.keyboardMenuItem -> {
                val cameraPermission = ContextCompat.checkSelfPermission(
                    requireContext(),
                    android.Manifest.permission.CAMERA
                )
                if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                    // The camera is paused so that no scan can fire while a code is being typed.
                    codeScanner.stopPreview()
                }
                inputDialog!!.show()
                // The dialog is shown before its window is changed. Clearing these flags lets the
                // window take focus and receive the soft keyboard, which the next call keeps
                // visible.
                inputDialog!!.window?.clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                )
                inputDialog!!.window?.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                )
            }
        }
        // The keyboard item is handled but not reported as consumed here, because the superclass
        // result is returned.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Used only when a rationale is due, which means the user has denied the camera before. The
     * alert lets them grant the permission from the app's settings page.
     */
    private fun showPermissionsAlert() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(resources.getString(R.string.camera_denied))
        builder.setPositiveButton(R.string.open_settings) { dialog, _ ->
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", "com.peldetor.deskassignment", null)
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        // Cancel only closes the alert. If the permission is still denied, the next resume shows
        // the alert again.
        builder.setNegativeButton(R.string.cancel) { dialog, _ -> /*Do nothing*/ }
        val dialog = builder.create()
        dialog.show()
    }
}
