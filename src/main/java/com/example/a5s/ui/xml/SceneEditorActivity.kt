/*
 * Edits one automation scene: the scene passed in the launching intent goes to
 * SceneEditorViewModel, and the screen is redrawn from its uiState LiveData on every emission.
 * Name typing, device picker results, per-device action sheets and device removal are all
 * forwarded to the view model, which owns the draft. The activity keeps only the list adapter and
 * a flag that ignores its own writes to the name field. Save and delete pass callbacks to the view
 * model that set a RESULT_OK intent carrying the scene before finishing. Leaving with unsaved
 * changes asks for confirmation first.
 */
package com.example.a5s.ui.xml

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.a5s.R
import com.example.a5s.automation.AutomationScene
import com.example.a5s.automation.DeviceInfo
import com.example.a5s.databinding.ActivitySceneEditorBinding
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.theme.AppThemeModeStore
import kotlin.math.max

class SceneEditorActivity : BaseActivity() {

    /**
     * Intent keys shared with the caller: EXTRA_SCENE is read on start; EXTRA_SCENE_RESULT is
     * written by both save and delete, so EXTRA_SCENE_DELETED tells the two apart.
     */
    companion object {
        const val EXTRA_SCENE = "extra_scene"
        const val EXTRA_SCENE_RESULT = "extra_scene_result"
        const val EXTRA_SCENE_DELETED = "extra_scene_deleted"
    }

    private lateinit var binding: ActivitySceneEditorBinding
    private val viewModel: SceneEditorViewModel by viewModels()
    private lateinit var deviceAdapter: SceneDeviceCardAdapter
    /**
     * Set only while the observer writes the draft name into the field, so that write is not sent
     * back to updateName.
     */
    private var suppressNameChange: Boolean = false

    /**
     * Registered as a field because launchers must be registered before the activity is started.
     * The picker returns its full selection, which is compared with the current devices by
     * (productKey, deviceKey) pairs. For example, with previous {A, B} and returned {B, C}, C is
     * added and A is removed, while B is neither re-added nor removed.
     */
    private val addDeviceLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            @Suppress("UNCHECKED_CAST", "DEPRECATION")
            val selected = (
                if (Build.VERSION.SDK_INT >= 33) {
                    result.data?.getSerializableExtra("extra_devices_result", ArrayList::class.java)
                } else {
                    result.data?.getSerializableExtra("extra_devices_result") as? ArrayList<*>
                }
            ) as ArrayList<DeviceInfo>? ?: return@registerForActivityResult

            val previousDevices = viewModel.uiState.value?.selectedDevices.orEmpty()
            val previousKeys = previousDevices.map { it.productKey to it.deviceKey }.toSet()
            val addedDevices = selected.filter { (it.productKey to it.deviceKey) !in previousKeys }
            if (addedDevices.isNotEmpty()) {
                viewModel.addDevices(addedDevices)
            }

            val selectedKeys = selected.map { it.productKey to it.deviceKey }.toSet()
            previousDevices
                .filter { (it.productKey to it.deviceKey) !in selectedKeys }
                .forEach(viewModel::removeDevice)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setupViews must run before bindState because the observer uses the lateinit
        // deviceAdapter.
        binding = ActivitySceneEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        configureWindow()
        setupViews()
        bindState()
        @Suppress("DEPRECATION")
        val sceneFromIntent = if (Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra(EXTRA_SCENE, AutomationScene::class.java)
        } else {
            intent.getSerializableExtra(EXTRA_SCENE) as? AutomationScene
        }
        viewModel.load(sceneFromIntent)
    }

    private fun configureWindow() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        WindowCompat.getInsetsController(window, window.decorView)?.apply {
            val isDarkTheme = AppThemeModeStore.isDarkTheme(this@SceneEditorActivity)
            isAppearanceLightStatusBars = !isDarkTheme
            isAppearanceLightNavigationBars = !isDarkTheme
        }

        // The base paddings are captured once, outside the listener, so repeated inset dispatches
        // add to the layout padding instead of stacking on earlier results.
        val baseHeaderPaddingTop = binding.headerBar.paddingTop
        val baseBottomBarPaddingBottom = binding.bottomBar.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets: WindowInsetsCompat ->
            val statusTop = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val cutoutTop = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.displayCutout()).top
            binding.headerBar.setPadding(
                binding.headerBar.paddingLeft,
                baseHeaderPaddingTop + max(statusTop, max(cutoutTop, systemBars.top)),
                binding.headerBar.paddingRight,
                binding.headerBar.paddingBottom
            )
            binding.bottomBar.setPadding(
                binding.bottomBar.paddingLeft,
                binding.bottomBar.paddingTop,
                binding.bottomBar.paddingRight,
                baseBottomBarPaddingBottom + systemBars.bottom
            )
            // Returned unconsumed so child views still receive the insets.
            insets
        }
        // Forces a first dispatch so the listener runs for the current window.
        ViewCompat.requestApplyInsets(binding.root)
    }

    private fun setupViews() {
        onBackPressedDispatcher.addCallback(this) {
            handleExit()
        }

        deviceAdapter = SceneDeviceCardAdapter(
            onCardClick = { openDeviceEditor(it) },
            onDeleteClick = { confirmRemoveDevice(it) }
        )
        binding.rvActions.layoutManager = LinearLayoutManager(this)
        binding.rvActions.adapter = deviceAdapter
        // Every state emission resubmits the whole list, and with no animator the rows update
        // without change animations.
        binding.rvActions.itemAnimator = null

        binding.btnBack.setOnClickListener { handleExit() }
        binding.tvDelete.setOnClickListener { confirmDelete() }
        binding.btnAddAction.setOnClickListener { launchDevicePicker() }
        binding.btnSave.setOnClickListener {
            // The callback runs only when the view model reports a saved scene. The result is set
            // before finish so the caller receives it.
            viewModel.save { savedScene ->
                setResult(
                    RESULT_OK,
                    Intent().putExtra(EXTRA_SCENE_RESULT, savedScene)
                )
                finish()
            }
        }

        binding.etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                if (suppressNameChange) return
                viewModel.updateName(s?.toString().orEmpty())
            }
        })
    }

    private fun bindState() {
        viewModel.uiState.observe(this, Observer { state ->
            binding.tvTitle.text = getString(
                when (state.mode) {
                    SceneEditorMode.CREATE -> R.string.automation_ui_add_scene
                    SceneEditorMode.EDIT -> R.string.automation_ui_scene_editor_title
                }
            )
            binding.tvDelete.visibility = if (state.showDelete) View.VISIBLE else View.GONE
            // Priority is an explicit status message, then a count of configured actions, then
            // nothing. For example, a blank status with 3 actions shows the formatted count string
            // built with 3.
            val effectiveStatus = when {
                state.status.isNotBlank() -> state.status
                state.draft.actions.isNotEmpty() -> getString(
                    R.string.automation_ui_scene_actions_configured_status,
                    state.draft.actions.size
                )
                else -> ""
            }
            binding.tvStatus.text = effectiveStatus
            binding.tvStatus.visibility = if (effectiveStatus.isBlank()) View.GONE else View.VISIBLE
            // Any field error turns the status line the error colour, whatever text it currently
            // shows.
            binding.tvStatus.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (state.fieldErrors.isNotEmpty()) R.color.colorError else R.color.colorTextTertiary
                )
            )

            binding.tvNameError.text = state.fieldErrors["name"].orEmpty()
            binding.tvNameError.visibility = if (binding.tvNameError.text.isNullOrBlank()) View.GONE else View.VISIBLE

            suppressNameChange = true
            // The field is rewritten only when it differs from the draft, so normal typing does
            // not reset the cursor. After a rewrite, the cursor moves to the end.
            if ((binding.etName.text?.toString().orEmpty()) != state.draft.name) {
                binding.etName.setText(state.draft.name)
                binding.etName.setSelection(binding.etName.text?.length ?: 0)
            }
            suppressNameChange = false

            // Device cards come from the view model's helpers rather than the emitted state, and
            // each card shows how many actions that device has.
            val devices = viewModel.displayedDevices()
            deviceAdapter.submit(
                devices.map { device ->
                    SceneDeviceCardAdapter.CardModel(
                        device = device,
                        configuredCount = viewModel.actionsForDevice(device).size
                    )
                }
            )
            binding.rvActions.isVisible = devices.isNotEmpty()

            // Save is blocked during loading or saving, while add and delete are blocked only
            // during saving.
            binding.btnSave.isEnabled = !state.loading && !state.saving
            binding.btnAddAction.isEnabled = !state.saving
            binding.tvDelete.isEnabled = !state.saving
            binding.loadingMask.visibility = if (state.loading || state.saving) View.VISIBLE else View.GONE
            binding.progressBar.visibility = if (state.loading || state.saving) View.VISIBLE else View.GONE
        })
    }

    private fun launchDevicePicker() {
        // The current selection is copied into an ArrayList so it can be sent as a Serializable
        // extra. The extra keys here and in the launcher must match the picker's keys.
        val preselectedDevices = ArrayList(viewModel.uiState.value?.selectedDevices.orEmpty())
        val intent = Intent(this, AutomationDeviceSelectionActivity::class.java).apply {
            putExtra("extra_devices_preselected", preselectedDevices)
        }
        addDeviceLauncher.launch(intent)
    }

    private fun openDeviceEditor(device: DeviceInfo) {
        // Whatever list the sheet returns replaces all of that device's actions in the draft.
        showAutomationDeviceActionSheet(
            device = device,
            initialActions = viewModel.actionsForDevice(device),
            propertySource = DeviceActionPropertySource.SCENE_PRODUCT_TSL
        ) { actions ->
            viewModel.replaceActionsForDevice(device, actions)
        }
    }

    private fun confirmRemoveDevice(device: DeviceInfo) {
        showPanelMessageDialog(
            title = getString(R.string.scene_editor_remove_device_title),
            message = getString(
                R.string.scene_editor_remove_device_message,
                device.deviceName.ifBlank { device.deviceKey }
            ),
            positiveText = getString(R.string.automation_ui_delete),
            negativeText = getString(R.string.automation_ui_cancel),
            destructivePositive = true,
            onPositive = { viewModel.removeDevice(device) }
        )
    }

    private fun handleExit() {
        // With no state yet, the activity closes without a prompt.
        val currentState = viewModel.uiState.value ?: run {
            finish()
            return
        }
        // Prompts only for unsaved changes, and never while a save is running.
        if (currentState.dirty && !currentState.saving) {
            showPanelMessageDialog(
                title = getString(R.string.automation_ui_discard_title),
                message = getString(R.string.automation_ui_discard_message),
                positiveText = getString(R.string.automation_ui_discard),
                negativeText = getString(R.string.automation_ui_continue_edit),
                destructivePositive = true,
                onPositive = { finish() }
            )
        } else {
            finish()
        }
    }

    private fun confirmDelete() {
        val draft = viewModel.uiState.value?.draft ?: return
        // A blank scene id means the scene was never stored, so only a short toast is shown
        // instead of the delete dialog.
        if (draft.sceneId.isBlank()) {
            Toast.makeText(this, getString(R.string.automation_ui_delete), Toast.LENGTH_SHORT).show()
            return
        }
        // A blank or whitespace-only name falls back to the generic scene card title in the
        // dialog.
        val sceneNameForDialog = draft.name.trim().ifBlank { getString(R.string.automation_ui_scene_card_title) }
        showPanelMessageDialog(
            title = getString(R.string.automation_ui_scene_delete_title),
            message = getString(R.string.automation_ui_scene_delete_message, sceneNameForDialog),
            positiveText = getString(R.string.automation_ui_delete),
            negativeText = getString(R.string.automation_ui_cancel),
            destructivePositive = true,
            onPositive = {
                viewModel.delete { deletedScene ->
                    setResult(
                        RESULT_OK,
                        Intent()
                            .putExtra(EXTRA_SCENE_RESULT, deletedScene)
                            .putExtra(EXTRA_SCENE_DELETED, true)
                    )
                    finish()
                }
            }
        )
    }
}
