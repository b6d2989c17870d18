/*
 * Asks for camera permission on start and, once it is held, binds a back-camera preview to the
 * activity's lifecycle; if permission is refused, only a status message is shown. The manual input
 * button opens a panel dialog, and the entered text goes to deliver. deliver turns the text into
 * either a pk/sn pair or a share code, sets it as the RESULT_OK result and finishes. Callers start
 * the screen with the companion intent and read those extras from the returned result.
 */
package com.example.a5s.ui.xml

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.example.a5s.R
import com.example.a5s.databinding.ActivityDeviceShareScanBinding
import com.example.a5s.ui.base.BaseActivity

/**
 * Reads a device code for [BleAddDeviceActivity]: a device label gives "pk" and "sn" (its query
 * parameters), any other text is returned as "share_code". The camera preview is shown, but the
 * build has no barcode decoder, so the code is typed or pasted through manual input; picking an
 * image from the album is hidden for the same reason.
 */
class DeviceShareScanActivity : BaseActivity() {

    private lateinit var binding: ActivityDeviceShareScanBinding

    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires. On denial the status line says permission is required, and
     * manual input stays usable.
     */
    private val cameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startCamera() else binding.tvScanStatus.setText(R.string.device_share_scan_permission_required)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDeviceShareScanBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener { finish() }
        binding.btnManualInput.setOnClickListener { showManualInput() }
        // The progress bar is hidden along with the album button, since nothing here runs work
        // that would show it.
        binding.btnPickFromAlbum.visibility = View.GONE
        binding.progressBar.visibility = View.GONE
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    private fun startCamera() {
        binding.tvScanStatus.setText(R.string.device_share_scan_waiting)
        // getInstance returns a future; the listener runs on the main executor, so binding and the
        // preview surface are set up on the main thread.
        val future = ProcessCameraProvider.getInstance(this)
        future.addListener({
            // runCatching drops any binding failure, so a camera error leaves the waiting status
            // shown and manual input still works.
            runCatching {
                val preview = Preview.Builder().build().also { it.surfaceProvider = binding.previewView.surfaceProvider }
                future.get().run {
                    // Clearing earlier use cases first keeps a repeated startCamera call from
                    // binding the preview twice.
                    unbindAll()
                    bindToLifecycle(this@DeviceShareScanActivity, CameraSelector.DEFAULT_BACK_CAMERA, preview)
                }
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun showManualInput() {
        showPanelInputDialog(
            title = getString(R.string.device_share_scan_manual_input_title),
            hint = getString(R.string.device_share_scan_manual_input_hint)
        ) { text -> deliver(text) }
    }

    /** Blank text keeps the input open. */
    private fun deliver(raw: String): Boolean {
        // Trimming first means whitespace-only input counts as blank.
        val text = raw.trim()
        if (text.isBlank()) return false
        val uri = Uri.parse(text)
        val productKey = runCatching { uri.getQueryParameter("pk") }.getOrNull()?.trim().orEmpty()
        val serialNumber = runCatching { uri.getQueryParameter("sn") }.getOrNull()?.trim().orEmpty()
        // Both values must be non-blank. A label with only pk, or only sn, falls through and is
        // returned whole as share_code.
        val data = if (productKey.isNotBlank() && serialNumber.isNotBlank()) {
            Intent().putExtra("pk", productKey).putExtra("sn", serialNumber)
        } else {
            Intent().putExtra("share_code", text)
        }
        setResult(RESULT_OK, data)
        finish()
        return true
    }

    companion object {
        fun intent(context: Context): Intent = Intent(context, DeviceShareScanActivity::class.java)
    }
}
