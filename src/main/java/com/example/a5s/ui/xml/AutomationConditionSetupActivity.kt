/*
 * Runs a screen where the user sets a comparison for device properties and returns the results as
 * automation conditions. The device list and any earlier conditions arrive as Serializable intent
 * extras and go to the view model in one `load` call. Each published state rebuilds the adapter's
 * header and property rows. A tapped property row opens a sheet whose confirm or clear callbacks
 * update the view model's draft for that product key, device key and property code. Confirming
 * maps the finished drafts to `AutomationCondition` objects and returns them under `EXTRA_RESULT`.
 */
package com.example.a5s.ui.xml

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.a5s.R
import com.example.a5s.automation.AutomationCondition
import com.example.a5s.automation.AutomationSummaryFormatter
import com.example.a5s.automation.ComparisonOperator
import com.example.a5s.automation.ConditionType
import com.example.a5s.automation.DeviceInfo
import com.example.a5s.automation.DeviceStatusCondition
import com.example.a5s.databinding.ActivityAutomationActionSetupBinding
import com.example.a5s.databinding.ItemAutomationSetupDeviceHeaderBinding
import com.example.a5s.databinding.ItemAutomationSetupPropertyBinding
import com.example.a5s.ui.base.BaseActivity

/**
 * Configure a comparison for each chosen device condition property.
 * Tap a property row to open [showAutomationPropertyConditionSheet].
 * Only rows with both an operator and a value become conditions.
 */
class AutomationConditionSetupActivity : BaseActivity() {

    /**
     * The `viewModels()` delegate ties the view model to this activity, so the loaded rows and
     * drafts are kept across configuration changes.
     */
    private val viewModel: AutomationConditionSetupViewModel by viewModels()

    private lateinit var binding: ActivityAutomationActionSetupBinding
    /**
     * Assigned in `onCreate` before the state observer is registered, because the observer calls
     * `submit` on it.
     */
    private lateinit var adapter: ConditionRowAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAutomationActionSetupBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.tvTitle.setText(R.string.automation_sheet_set_device_condition_title)

        adapter = ConditionRowAdapter { row -> openConditionEditor(row) }
        binding.rvSetup.layoutManager = LinearLayoutManager(this)
        binding.rvSetup.adapter = adapter
        binding.btnCancel.setOnClickListener { finish() }
        binding.btnConfirm.setOnClickListener { confirm() }

        viewModel.uiState.observe(this) { state ->
            binding.progressBar.visibility = if (state.loading) View.VISIBLE else View.GONE
            adapter.submit(state.rows)
            // Counts property rows whose draft has a value; the operator is not checked here.
            val configured = state.rows.count { it is ConditionRow.Property && it.draft.value != null }
            binding.tvCountLabel.text = getString(R.string.automation_sheet_action_count_format, configured)
            // Dimming only changes the look; the button stays clickable, and `confirm` shows its
            // own toast when nothing is configured.
            binding.btnConfirm.alpha = if (configured == 0) 0.5f else 1f
        }

        // On API 33 and later the typed overload is used, and older releases use the deprecated
        // one. Either way the element type is not checked, and a missing or mismatched extra turns
        // into an empty list.
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        val devices = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(EXTRA_DEVICES, ArrayList::class.java) as? List<DeviceInfo>
        } else {
            intent.getSerializableExtra(EXTRA_DEVICES) as? ArrayList<DeviceInfo>
        }.orEmpty()
        // Without devices there is nothing to set up, so the screen closes before `load` is called
        // and the observer never gets a state.
        if (devices.isEmpty()) {
            Toast.makeText(this, getString(R.string.automation_sheet_pick_at_least_one), Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Read the same way as the devices; if the extra is absent, an empty list goes to `load`.
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        val seed = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(EXTRA_SEED_CONDITIONS, ArrayList::class.java)
                as? List<AutomationCondition>
        } else {
            intent.getSerializableExtra(EXTRA_SEED_CONDITIONS) as? ArrayList<AutomationCondition>
        }.orEmpty()

        viewModel.load(devices, seed)
    }

    /**
     * The row's current draft fills the sheet. Both callbacks name the property by its product
     * key, device key and property code.
     */
    private fun openConditionEditor(row: ConditionRow.Property) {
        showAutomationPropertyConditionSheet(
            activity = this@AutomationConditionSetupActivity,
            property = row.property,
            initial = row.draft,
            onConfirm = { draft ->
                viewModel.setDraft(row.productKey, row.deviceKey, row.property.code, draft)
            },
            onClear = {
                viewModel.clearDraft(row.productKey, row.deviceKey, row.property.code)
            },
        )
    }

    private fun confirm() {
        // Before the first state is published, a tap on confirm does nothing.
        val state = viewModel.uiState.value ?: return
        // A row counts only when its draft has both a value and an operator.
        val configured = state.rows.filterIsInstance<ConditionRow.Property>()
            .filter { it.draft.value != null && it.draft.operator != null }
        if (configured.isEmpty()) {
            Toast.makeText(this, R.string.automation_sheet_configure_at_least_one, Toast.LENGTH_SHORT).show()
            return
        }
        // Numbering comes from the position in the filtered list, before the device lookup. A row
        // whose device is missing from `deviceMap` is dropped, but its number is still used: if
        // the second of three rows is dropped, the ids are `condition_1` and `condition_3`.
        val conditions = configured.mapIndexedNotNull { i, row ->
            val order = i + 1
            val device = state.deviceMap[row.productKey to row.deviceKey] ?: return@mapIndexedNotNull null
            AutomationCondition(
                id = "condition_$order",
                sort = order,
                type = ConditionType.DEVICE_STATUS,
                deviceStatusCondition = DeviceStatusCondition(
                    device = device,
                    property = row.property,
                    operator = row.draft.operator,
                    expectedValue = row.draft.value,
                ),
            )
        }
        // Wrapping the list in an `ArrayList` selects the Serializable `putExtra` overload, which
        // matches how callers read the extras back.
        setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT, ArrayList(conditions)))
        finish()
    }

    private class ConditionRowAdapter(
        val onTap: (ConditionRow.Property) -> Unit,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val rows = mutableListOf<ConditionRow>()

        /**
         * Replaces the whole list and redraws every row, with no diffing.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun submit(next: List<ConditionRow>) {
            rows.clear()
            rows.addAll(next)
            notifyDataSetChanged()
        }

        /**
         * The `when` has no else branch, so it compiles only if these two cases cover every
         * `ConditionRow`.
         */
        override fun getItemViewType(position: Int): Int = when (rows[position]) {
            is ConditionRow.DeviceHeader -> VIEW_TYPE_HEADER
            is ConditionRow.Property -> VIEW_TYPE_PROPERTY
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // Any view type other than the header type gets a property holder.
            return if (viewType == VIEW_TYPE_HEADER) {
                HeaderVH(ItemAutomationSetupDeviceHeaderBinding.inflate(inflater, parent, false))
            } else {
                PropertyVH(ItemAutomationSetupPropertyBinding.inflate(inflater, parent, false))
            }
        }

        override fun getItemCount(): Int = rows.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            // The casts depend on `getItemViewType` having picked the holder from this same row's
            // class.
            when (holder) {
                is HeaderVH -> holder.bind(row as ConditionRow.DeviceHeader)
                is PropertyVH -> holder.bind(row as ConditionRow.Property)
            }
        }

        inner class HeaderVH(val binding: ItemAutomationSetupDeviceHeaderBinding) :
            RecyclerView.ViewHolder(binding.root) {
            fun bind(row: ConditionRow.DeviceHeader) {
                binding.tvDeviceName.text = row.deviceName
                // Cleared on every bind because holders are reused, and leftover text from a
                // previous use would otherwise remain.
                binding.tvDeviceMeta.text = ""
                binding.ivDeviceImage.setImageResource(
                    DeviceProductImageMapper.imageRes(row.productKey, row.deviceName, row.deviceName),
                )
            }
        }

        inner class PropertyVH(val binding: ItemAutomationSetupPropertyBinding) :
            RecyclerView.ViewHolder(binding.root) {
            fun bind(row: ConditionRow.Property) {
                val ctx = binding.root.context
                binding.tvPropertyTitle.text = row.property.name
                // The property layout is shared, so the switch and check mark are hidden and the
                // chevron is shown again on every bind.
                binding.switchProperty.visibility = View.GONE
                binding.ivCheck.visibility = View.GONE
                binding.ivChevron.visibility = View.VISIBLE

                // For example, `LTE` with a value that formats as "25" gives "≤ 25". `trim`
                // removes the leading space if the operator label is empty.
                val subtitle = if (row.draft.value != null && row.draft.operator != null) {
                    val op = row.draft.operator?.let { operatorLabelFor(ctx, it) } ?: ""
                    // The check above ensures `value` is non-null at this point.
                    val v = AutomationSummaryFormatter.propertyValue(row.draft.value!!, row.property)
                    "$op $v".trim()
                } else {
                    ctx.getString(R.string.automation_sheet_tap_to_set_value)
                }
                binding.tvPropertySubtitle.text = subtitle
                // The listener is set again on each bind so that it captures the row now shown in
                // this reused holder.
                binding.root.setOnClickListener { onTap(row) }
            }
        }
    }

    companion object {
        /**
         * Callers must use these keys to pass devices and seed conditions and to read the result.
         */
        const val EXTRA_DEVICES = "extra_condition_setup_devices"
        const val EXTRA_SEED_CONDITIONS = "extra_condition_setup_seed"
        const val EXTRA_RESULT = "extra_condition_setup_result"
        /**
         * Distinct values that let `onCreateViewHolder` tell the two layouts apart.
         */
        private const val VIEW_TYPE_HEADER = 1
        private const val VIEW_TYPE_PROPERTY = 2

        // Short label shown before the value in a configured row's subtitle.
        fun operatorLabelFor(context: Context, op: ComparisonOperator): String = when (op) {
            ComparisonOperator.EQ -> context.getString(R.string.automation_sheet_op_eq)
            ComparisonOperator.NEQ -> "≠"
            ComparisonOperator.GT -> context.getString(R.string.automation_sheet_op_gt)
            ComparisonOperator.GTE -> "≥"
            ComparisonOperator.LT -> context.getString(R.string.automation_sheet_op_lt)
            ComparisonOperator.LTE -> "≤"
            ComparisonOperator.BETWEEN -> "~"
            ComparisonOperator.CONTAINS -> "∋"
        }
    }
}
