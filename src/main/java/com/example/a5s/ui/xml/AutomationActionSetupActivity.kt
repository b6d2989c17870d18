/*
 * Lets the user pick target values for the writable properties of the devices passed in the
 * launching intent, and returns them as an ordered list of device-property actions. onCreate reads
 * the device and seed-action extras, hands them to the view model's load, and redraws the list,
 * counter and confirm button each time uiState emits. Tapping a property row opens a picker chosen
 * from the property's options and value type. Every picker or switch writes its choice back
 * through the view model, so rows change only when the next state arrives. Confirm reads the
 * latest state and turns the rows that have values into numbered actions for the result.
 */
package com.example.a5s.ui.xml

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.a5s.R
import com.example.a5s.automation.ActionType
import com.example.a5s.automation.AutomationAction
import com.example.a5s.automation.AutomationPropertyParser
import com.example.a5s.automation.AutomationSummaryFormatter
import com.example.a5s.automation.BoolValue
import com.example.a5s.automation.DeviceInfo
import com.example.a5s.automation.DevicePropertyAction
import com.example.a5s.automation.PropertyValueType
import com.example.a5s.automation.targetValueOptions
import com.example.a5s.databinding.ActivityAutomationActionSetupBinding
import com.example.a5s.databinding.ItemAutomationSetupDeviceHeaderBinding
import com.example.a5s.databinding.ItemAutomationSetupPropertyBinding
import com.example.a5s.ui.base.BaseActivity

/**
 * 设备动作配置页：按设备列出可写属性，点击属性行弹选值弹窗；确定时把配置好的动作回传。
 */
class AutomationActionSetupActivity : BaseActivity() {

    /**
     * Callers put devices and seed actions as serializable ArrayList extras under these keys; the
     * result intent carries an ArrayList of AutomationAction under EXTRA_RESULT.
     */
    companion object {
        const val EXTRA_DEVICES = "extra_setup_devices"
        const val EXTRA_SEED_ACTIONS = "extra_setup_seed_actions"
        const val EXTRA_RESULT = "extra_setup_action_result"

        /**
         * These are used by getItemViewType and onCreateViewHolder; any view type other than the
         * header value gets a property holder.
         */
        private const val VIEW_TYPE_HEADER = 1
        private const val VIEW_TYPE_PROPERTY = 2
    }

    private lateinit var binding: ActivityAutomationActionSetupBinding
    private val viewModel: AutomationActionSetupViewModel by viewModels()
    private lateinit var adapter: SetupRowAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAutomationActionSetupBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The adapter is created before uiState is observed, because the observer calls submit on
        // it.
        adapter = SetupRowAdapter(
            onPropertyTap = { row -> showValuePickerFor(row) },
            onSwitchToggle = { row, isOn ->
                // BOOL 开关：直接写值，不弹窗
                viewModel.setBoolValue(row.deviceKey, row.property.code, isOn)
            },
        )
        binding.rvSetup.layoutManager = LinearLayoutManager(this)
        binding.rvSetup.adapter = adapter

        binding.btnCancel.setOnClickListener { finish() }
        binding.btnConfirm.setOnClickListener { confirm() }

        // Each emission replaces every row. filled counts property rows with a non-null value,
        // e.g. two set rows give 2 in the label. The confirm button stays clickable while dimmed,
        // because confirm() checks again itself.
        viewModel.uiState.observe(this) { state ->
            binding.progressBar.visibility = if (state.loading) View.VISIBLE else View.GONE
            adapter.submit(state.rows)
            val filled = state.rows.count { it is SetupRow.Property && it.value != null }
            binding.tvCountLabel.text = getString(
                R.string.automation_sheet_action_count_format,
                filled,
            )
            // 没有已配置的属性时确定按钮显示为半透明
            binding.btnConfirm.alpha = if (filled > 0) 1f else 0.5f
        }

        // API 33+ uses the typed overload and older versions use the deprecated one. A missing or
        // non-list extra falls back to an empty list; element types are not checked by the cast.
        @Suppress("UNCHECKED_CAST")
        val devices = (if (Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra(EXTRA_DEVICES, ArrayList::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_DEVICES) as? ArrayList<*>
        }) as? List<DeviceInfo> ?: emptyList()

        // Finishing here, before load, means the view model is never loaded without devices.
        if (devices.isEmpty()) {
            Toast.makeText(this, R.string.automation_sheet_pick_at_least_one, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Same read pattern as the devices; with no seed extra, load receives an empty list.
        @Suppress("UNCHECKED_CAST")
        val seedActions = (if (Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra(EXTRA_SEED_ACTIONS, ArrayList::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_SEED_ACTIONS) as? ArrayList<*>
        }) as? List<AutomationAction> ?: emptyList()

        viewModel.load(devices, seedActions)
    }

    private fun showValuePickerFor(row: SetupRow.Property) {
        // Returns silently if no state has been emitted yet or the row's device key is not in
        // deviceMap.
        val state = viewModel.uiState.value ?: return
        val deviceInfo = state.deviceMap[row.deviceKey] ?: return
        val property = row.property
        // 该属性的可选目标值；有百分比滑杆选项时优先使用滑杆选项
        val options = property.targetValueOptions()
        // Cases are tried in order: slider, option list, numeric input, text input, then a toast
        // for anything else.
        val slider = property.percentageSliderOptions(options)
        val pickerOptions = if (slider.isNotEmpty()) slider else options

        // Converts the current value to its SDK raw form so it can be compared with each option's
        // rawValue; null when the row is unset.
        val initialSdkRaw = row.value?.let { AutomationPropertyParser.toSdkValue(it, property) }

        when {
            // 有百分比滑杆选项：用滑杆弹窗
            slider.isNotEmpty() -> {
                showAutomationPercentageSliderDialog(
                    title = property.name,
                    options = slider,
                    currentRaw = initialSdkRaw,
                ) { picked ->
                    viewModel.setRawValue(row.deviceKey, property.code, picked.rawValue)
                }
            }
            // Slider options are empty in this branch, so pickerOptions is the plain option list
            // and idx indexes it directly. Example: options [off, on] with the current raw equal
            // to on's rawValue preselects item 1, and picking idx 0 writes off's rawValue.
            pickerOptions.isNotEmpty() -> {
                val choices = pickerOptions.map { opt ->
                    AutomationChoiceItem(
                        title = opt.label,
                        selected = opt.rawValue == initialSdkRaw,
                    )
                }
                showAutomationChoiceDialog(
                    property.name,
                    choices,
                    deviceInfo.deviceName,
                ) { idx ->
                    viewModel.setRawValue(row.deviceKey, property.code, pickerOptions[idx].rawValue)
                }
            }
            // Numeric entry is used only when the property offers no options at all.
            property.valueType == PropertyValueType.INT || property.valueType == PropertyValueType.FLOAT -> {
                showAutomationNumberInputDialog(
                    title = property.name,
                    property = property,
                    currentRaw = initialSdkRaw,
                ) { sdkValue ->
                    viewModel.setRawValue(row.deviceKey, property.code, sdkValue)
                }
            }
            // An unset string property opens with empty text.
            property.valueType == PropertyValueType.STRING -> {
                showAutomationTextInputDialog(
                    title = property.name,
                    initial = initialSdkRaw ?: "",
                ) { sdkValue ->
                    viewModel.setRawValue(row.deviceKey, property.code, sdkValue)
                }
            }
            else -> Toast.makeText(this, R.string.automation_sheet_no_writable_property, Toast.LENGTH_SHORT).show()
        }
    }

    private fun confirm() {
        val state = viewModel.uiState.value ?: return
        // Only property rows with a value become actions. With none, a toast shows and the page
        // stays open.
        val properties = state.rows.filterIsInstance<SetupRow.Property>().filter { it.value != null }
        if (properties.isEmpty()) {
            Toast.makeText(this, R.string.automation_sheet_configure_at_least_one, Toast.LENGTH_SHORT).show()
            return
        }
        // id and sort come from the 1-based index among the filtered rows, e.g. three set rows
        // give action_1..action_3 with sort 1..3. A row whose device is missing from deviceMap is
        // dropped, but its index is still used, so numbering can skip. row.value is non-null
        // because of the filter above.
        val actions = properties.mapIndexedNotNull { index, row ->
            val device = state.deviceMap[row.deviceKey] ?: return@mapIndexedNotNull null
            AutomationAction(
                id = "action_${index + 1}",
                sort = index + 1,
                type = ActionType.DEVICE_PROPERTY,
                devicePropertyAction = DevicePropertyAction(
                    targetDevice = device,
                    property = row.property,
                    targetValue = row.value!!,
                ),
            )
        }
        // Wrapping in ArrayList gives putExtra a Serializable list.
        setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT, ArrayList(actions)))
        finish()
    }

    /**
     * 本页自用的 RecyclerView adapter，分两种 viewType：
     *  - DeviceHeader：设备标题卡
     *  - Property：可写属性行（打勾 / 切换开关）
     */
    private inner class SetupRowAdapter(
        val onPropertyTap: (SetupRow.Property) -> Unit,
        val onSwitchToggle: (SetupRow.Property, Boolean) -> Unit,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Owned by the adapter and replaced wholesale by submit.
         */
        private val rows = mutableListOf<SetupRow>()

        /**
         * Clears and refills the list, then rebinds every row, so each state emission redraws the
         * whole list.
         */
        fun submit(next: List<SetupRow>) {
            rows.clear()
            rows.addAll(next)
            notifyDataSetChanged()
        }

        override fun getItemViewType(position: Int): Int = when (rows[position]) {
            is SetupRow.DeviceHeader -> VIEW_TYPE_HEADER
            is SetupRow.Property -> VIEW_TYPE_PROPERTY
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == VIEW_TYPE_HEADER) {
                HeaderVH(ItemAutomationSetupDeviceHeaderBinding.inflate(inflater, parent, false))
            } else {
                PropertyVH(ItemAutomationSetupPropertyBinding.inflate(inflater, parent, false))
            }
        }

        override fun getItemCount(): Int = rows.size

        /**
         * The casts rely on getItemViewType and onCreateViewHolder mapping each row type to its
         * matching holder.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val row = rows[position]) {
                is SetupRow.DeviceHeader -> (holder as HeaderVH).bind(row)
                is SetupRow.Property -> (holder as PropertyVH).bind(row)
            }
        }

        inner class HeaderVH(val binding: ItemAutomationSetupDeviceHeaderBinding) :
            RecyclerView.ViewHolder(binding.root) {
            fun bind(row: SetupRow.DeviceHeader) {
                binding.tvDeviceName.text = row.deviceName
                binding.tvDeviceMeta.text = row.metaText
                // deviceName is passed for both name arguments of imageRes.
                binding.ivDeviceImage.setImageResource(
                    DeviceProductImageMapper.imageRes(row.productKey, row.deviceName, row.deviceName),
                )
            }
        }

        inner class PropertyVH(val binding: ItemAutomationSetupPropertyBinding) :
            RecyclerView.ViewHolder(binding.root) {
            fun bind(row: SetupRow.Property) {
                val ctx = binding.root.context
                binding.tvPropertyTitle.text = row.property.name

                // Only BOOL properties without slider options get an inline switch; other BOOL
                // properties go through the value picker.
                val isPlainSwitch = row.property.valueType == PropertyValueType.BOOL &&
                    row.property.percentageSliderOptions(
                        row.property.targetValueOptions(),
                    ).isEmpty()

                if (isPlainSwitch) {
                    // 纯开关：行尾显示 Switch，点击整行即切换
                    binding.switchProperty.visibility = View.VISIBLE
                    binding.ivCheck.visibility = View.GONE
                    binding.ivChevron.visibility = View.GONE
                    // An unset value is shown as off.
                    val isOn = (row.value as? BoolValue)?.value ?: false
                    // Holders are reused, so the previous row's listener is removed first.
                    // Otherwise setting isChecked would fire it and write this state to the row
                    // bound before.
                    binding.switchProperty.setOnCheckedChangeListener(null)
                    binding.switchProperty.isChecked = isOn
                    binding.switchProperty.setOnCheckedChangeListener { _, checked ->
                        onSwitchToggle(row, checked)
                    }
                    binding.tvPropertySubtitle.text = row.value?.let {
                        AutomationSummaryFormatter.propertyValue(it, row.property)
                    } ?: ctx.getString(R.string.automation_sheet_tap_switch_hint)
                    // Toggling the switch fires its listener, so tapping the row also writes the
                    // value through onSwitchToggle.
                    binding.root.setOnClickListener {
                        binding.switchProperty.toggle()
                    }
                } else {
                    binding.switchProperty.visibility = View.GONE
                    // The check and chevron icons never show together: the check marks a set
                    // value, the chevron an unset one.
                    binding.ivCheck.visibility = if (row.value != null) View.VISIBLE else View.GONE
                    binding.ivChevron.visibility = if (row.value == null) View.VISIBLE else View.GONE
                    binding.tvPropertySubtitle.text = row.value?.let {
                        AutomationSummaryFormatter.propertyValue(it, row.property)
                    } ?: ctx.getString(R.string.automation_sheet_tap_to_set_value)
                    // The bound row is captured here, so a tap opens the picker for the row as it
                    // was when last bound.
                    binding.root.setOnClickListener { onPropertyTap(row) }
                }
            }
        }
    }
}
