/*
 * Takes a product key and serial number from the launching intent, lets the user enter a device
 * name, and asks AddDeviceViewModel to bind the device. The confirm button's state is recomputed
 * whenever the name text or the view model's loading flag changes. A non-null bind result shows a
 * toast, returns the device's keys to the caller with RESULT_OK, and closes the screen.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import com.example.a5s.R
import com.example.a5s.databinding.ActivityAddDeviceBinding
import com.example.a5s.ui.base.BaseActivity
import com.galrenex.app.device.bean.QuecDeviceBindSNModel

class AddDeviceActivity : BaseActivity() {

    private lateinit var binding: ActivityAddDeviceBinding
    private val vm: AddDeviceViewModel by viewModels()

    private var productKey: String = ""
    private var serialNumber: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddDeviceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Missing extras become empty strings, which are later blocked by the blank checks.
        productKey = intent.getStringExtra(EXTRA_PK).orEmpty().trim()
        serialNumber = intent.getStringExtra(EXTRA_SN).orEmpty().trim()

        binding.tvSn.text = serialNumber
        binding.btnBack.setOnClickListener { finish() }
        bindClearButton(binding.btnClearName, binding.etDeviceName)

        // Each edit clears any shown error and rechecks whether confirm can be pressed.
        binding.etDeviceName.addTextChangedListener(SimpleTextWatcher {
            binding.tvError.text = ""
            updateConfirmEnabled()
        })

        binding.btnConfirm.setOnClickListener { submit() }

        // Recomputing here keeps confirm disabled while a bind is running.
        vm.loading.observe(this) { loading ->
            binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
            updateConfirmEnabled()
        }
        vm.error.observe(this) { err ->
            binding.tvError.text = err.orEmpty()
        }
        vm.result.observe(this) { bound: QuecDeviceBindSNModel? ->
            if (bound == null) return@observe
            Toast.makeText(this, R.string.add_device_added, Toast.LENGTH_SHORT).show()
            // If the response's pk is null or blank, the product key from the intent is returned;
            // a blank dk is returned as null.
            val pkOut = bound.pk?.takeIf { it.isNotBlank() } ?: productKey
            val dkOut = bound.dk?.takeIf { it.isNotBlank() }
            setResult(
                RESULT_OK,
                Intent()
                    .putExtra("extra_result_product_key", pkOut)
                    .putExtra("extra_result_device_key", dkOut),
            )
            finish()
        }

        // Sets the button state once after setup, using the serial number from the intent.
        updateConfirmEnabled()
    }

    private fun submit() {
        hideSoftKeyboard(binding.btnConfirm)
        binding.tvError.text = ""

        val name = binding.etDeviceName.text?.toString()?.trim().orEmpty()
        // The product key is checked only here, not in updateConfirmEnabled, so a blank key
        // reaches this error message.
        if (productKey.isBlank() || serialNumber.isBlank() || name.isBlank()) {
            binding.tvError.text = getString(R.string.add_device_incomplete)
            return
        }
        vm.bindBySn(productKey = productKey, serialNumber = serialNumber, deviceName = name)
    }

    private fun updateConfirmEnabled() {
        val name = binding.etDeviceName.text?.toString()?.trim().orEmpty()
        val loading = vm.loading.value == true
        // The name is trimmed, so a name of only spaces leaves the button disabled.
        binding.btnConfirm.isEnabled = !loading && serialNumber.isNotBlank() && name.isNotBlank()
    }

    companion object {
        const val EXTRA_PK = "pk"
        const val EXTRA_SN = "sn"

        /**
         * Builds the launch intent with the extras that onCreate reads.
         */
        fun intent(context: Context, productKey: String, serialNumber: String): Intent {
            return Intent(context, AddDeviceActivity::class.java)
                .putExtra(EXTRA_PK, productKey)
                .putExtra(EXTRA_SN, serialNumber)
        }
    }
}
