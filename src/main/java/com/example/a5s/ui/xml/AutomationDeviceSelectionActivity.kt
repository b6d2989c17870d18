/*
 * Shows a list of device cards built from the ViewModel's state and returns the devices the user
 * picks to the calling screen. The intent's preselected list is loaded into the ViewModel once,
 * and each state it emits is pushed into the adapter with the items and the current selection.
 * Tapping a card asks the ViewModel to toggle that device. Confirm refuses an empty selection and
 * otherwise returns the selection under EXTRA_RESULT. The window draws edge to edge, so the header
 * and the list are padded by the system bar insets.
 */
package com.example.a5s.ui.xml

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.a5s.R
import com.example.a5s.automation.DeviceInfo
import com.example.a5s.databinding.ActivityAutomationDeviceSelectionBinding
import com.example.a5s.databinding.ItemAutomationDeviceCardBinding
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.theme.AppThemeModeStore

/**
 * 设备选择
 * 顶部栏 + 设备列表，右上角勾选。
 */
class AutomationDeviceSelectionActivity : BaseActivity() {

    private lateinit var binding: ActivityAutomationDeviceSelectionBinding
    private val viewModel: AutomationDeviceSelectionViewModel by viewModels()
    private lateinit var adapter: DeviceCardAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAutomationDeviceSelectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // configureWindow reads the header and list padding through binding, so it must run after
        // binding is assigned.
        configureWindow()

        // The adapter holds no selection of its own; a tap shows up on the cards only after the
        // ViewModel emits a new state.
        adapter = DeviceCardAdapter { item ->
            viewModel.toggle(item.device)
        }
        binding.rvDevices.layoutManager = LinearLayoutManager(this)
        binding.rvDevices.adapter = adapter
        binding.rvDevices.itemAnimator = null

        binding.btnBack.setOnClickListener { finish() }
        binding.btnConfirm.setOnClickListener {
            // Before the first emission the value can be null, and orEmpty turns that into an
            // empty selection, so the toast is shown.
            val selected = viewModel.uiState.value?.selectedDevices.orEmpty()
            if (selected.isEmpty()) {
                Toast.makeText(this, getString(R.string.automation_sheet_pick_at_least_one), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Copying into an ArrayList makes the value Serializable for putExtra.
            setResult(
                RESULT_OK,
                Intent().putExtra(EXTRA_RESULT, ArrayList(selected)),
            )
            finish()
        }

        viewModel.uiState.observe(this) { state ->
            binding.progressBar.visibility = if (state.loading) View.VISIBLE else View.GONE
            // The empty text appears only when loading has finished and no items came back; for
            // example, loading=false with zero items makes it VISIBLE.
            binding.tvEmpty.visibility = if (state.loading || state.items.isNotEmpty()) View.GONE else View.VISIBLE
            adapter.submit(state.items, state.selectedDevices)
            // With nothing selected the button is only dimmed to half opacity and stays clickable;
            // the click handler does the empty check.
            binding.btnConfirm.alpha = if (state.selectedDevices.isEmpty()) 0.5f else 1f
        }

        // On API 33 and later the typed overload is used, and on earlier versions the deprecated
        // untyped one with a safe cast; neither checks the element type.
        @Suppress("UNCHECKED_CAST")
        val preselected = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(EXTRA_PRESELECTED, java.util.ArrayList::class.java) as java.util.ArrayList<DeviceInfo>?
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_PRESELECTED) as? java.util.ArrayList<DeviceInfo>
        }
        // A missing or mistyped extra becomes an empty list, so the screen then opens with nothing
        // preselected.
        // A recreated activity finds its ViewModel past the default state and keeps the selection.
        if (viewModel.uiState.value == AutomationDeviceSelectionUiState()) {
            viewModel.load(preselected.orEmpty())
        }
    }

    private fun configureWindow() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        WindowCompat.getInsetsController(window, window.decorView)?.let { c ->
            val dark = AppThemeModeStore.isDarkTheme(this)
            c.isAppearanceLightStatusBars = !dark
            c.isAppearanceLightNavigationBars = !dark
        }
        // The base padding is captured once, so each inset pass adds to the layout's own padding
        // and not to the value a previous pass already set.
        val headerBasePaddingTop = binding.headerBar.paddingTop
        val listBasePaddingBottom = binding.rvDevices.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val statusBars = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars())
            val insetsCompat = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val cutouts = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.displayCutout())
            // Takes the largest of the three tops; for example, status 24, cutout 32 and visible
            // bars 24 give a top inset of 32.
            val topInset = maxOf(statusBars.top, cutouts.top, insetsCompat.top)
            binding.headerBar.setPadding(
                binding.headerBar.paddingLeft,
                headerBasePaddingTop + topInset,
                binding.headerBar.paddingRight,
                binding.headerBar.paddingBottom,
            )
            binding.rvDevices.setPadding(
                binding.rvDevices.paddingLeft,
                binding.rvDevices.paddingTop,
                binding.rvDevices.paddingRight,
                listBasePaddingBottom + insetsCompat.bottom,
            )
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Asks for a fresh inset pass, in case insets were dispatched before the listener was set.
        ViewCompat.requestApplyInsets(binding.root)
    }

    /** 设备卡（选中/未选）。 */
    private class DeviceCardAdapter(
        private val onToggle: (AutomationDeviceCardItem) -> Unit,
    ) : RecyclerView.Adapter<DeviceCardAdapter.VH>() {

        private val items = ArrayList<AutomationDeviceCardItem>()
        /**
         * Selection is matched by the (productKey, deviceKey) pair, so a card counts as selected
         * even if its DeviceInfo differs from the selected one in other fields.
         */
        private var selectedKeys: Set<Pair<String, String>> = emptySet()

        /**
         * Copies the entries into the adapter's own list and replaces the selection, then rebinds
         * every visible card.
         */
        fun submit(next: List<AutomationDeviceCardItem>, selected: List<DeviceInfo>) {
            items.clear()
            items.addAll(next)
            selectedKeys = selected.map { it.productKey to it.deviceKey }.toSet()
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val b = ItemAutomationDeviceCardBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )
            return VH(b)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: VH, position: Int) = holder.bind(items[position])

        inner class VH(private val binding: ItemAutomationDeviceCardBinding) :
            RecyclerView.ViewHolder(binding.root) {

            fun bind(item: AutomationDeviceCardItem) {
                val ctx = binding.root.context
                binding.ivDeviceImage.setImageResource(
                    DeviceProductImageMapper.imageRes(
                        item.device.productKey,
                        item.displayName,
                        item.displayName,
                    ),
                )
                binding.tvDeviceName.text = item.displayName
                binding.dotOnline.visibility = if (item.online) View.VISIBLE else View.GONE
                binding.tvBadgeShared.visibility = if (item.shared) View.VISIBLE else View.GONE
                binding.tvRoom.text = item.roomLabel
                val alpha = if (item.online) 1f else 0.55f
                binding.ivDeviceImage.alpha = alpha
                binding.tvDeviceName.alpha = alpha
                // For offline devices, the room label set just above is overwritten with the
                // offline text.
                if (!item.online) {
                    binding.tvRoom.text = ctx.getString(R.string.automation_sheet_select_devices_offline)
                    binding.tvRoom.setTextColor(androidx.core.content.ContextCompat.getColor(ctx, R.color.colorTextTertiary))
                } else {
                    binding.tvRoom.setTextColor(androidx.core.content.ContextCompat.getColor(ctx, R.color.colorTextTertiary))
                }

                // The lookup key is built the same way as in submit, so the two must stay in step.
                val key = item.device.productKey to item.device.deviceKey
                val selected = key in selectedKeys
                binding.ivCheck.setImageResource(
                    if (selected) R.drawable.bg_automation_device_check_on else R.drawable.bg_automation_device_check_off,
                )
                // The listener is set again on each bind, so a recycled holder toggles the item it
                // currently shows.
                binding.root.setOnClickListener { onToggle(item) }
            }
        }
    }

    companion object {
        /**
         * The caller sends an ArrayList of DeviceInfo under this key and reads the chosen devices
         * back under EXTRA_RESULT.
         */
        const val EXTRA_PRESELECTED = "extra_devices_preselected"
        const val EXTRA_RESULT = "extra_devices_result"
    }
}
