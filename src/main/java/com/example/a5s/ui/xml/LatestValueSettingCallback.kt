/*
 * Adapts the value-setting handler to the two-argument callback shape (String, Any?) -> Unit. The
 * constructor captures the device identity, coroutine scope, activity, repositories and a set of
 * Compose state holders. Each invoke call passes all of them, together with the identifier and
 * value it received, to handleValueSetting. Plain values such as the keys, flags, JSON strings and
 * mergedParams are fixed for the life of the instance, so changing them needs a new instance. The
 * State and MutableState holders are passed as objects, so the handler reads and writes their
 * contents as they stand at call time.
 */
package com.example.a5s.ui.xml

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.a5s.iot.model.PreferredTransport
import com.example.a5s.quec.CachedTsl
import com.example.a5s.quec.QuecDeviceCommandRepository
import com.example.a5s.quec.QuecDeviceRepository
import com.example.a5s.ui.base.BaseActivity
import com.galrenex.basic.common.entity.QuecDeviceModel
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing Function2 lets an instance be handed to any parameter typed (String, Any?) -> Unit
 * in place of a lambda; every constructor parameter is private and is used only inside invoke.
 */
internal class LatestValueSettingCallback(
  private val context: Context,
  private val isLocalBleOnly: Boolean,
  private val productKey: String,
  private val deviceKey: String,
  private val scope: CoroutineScope,
  private val activity: BaseActivity,
  private val connectionType: String,
  private val onDeviceChanged: () -> Unit,
  private val currentDeviceNameState: MutableState<String?>,
  private val pendingCodesState: MutableState<Set<String>>,
  private val deviceRepo: QuecDeviceRepository,
  private val onDeviceRenamed: (String?) -> Unit,
  private val bleAddress: String,
  private val detailModelState: State<QuecDeviceModel?>,
  private val deviceModelJson: String,
  private val supportsWifiProvisioning: Boolean,
  private val pairDeviceJson: String,
  private val wifiProvisionedState: MutableState<Boolean>,
  private val preferredTransportState: MutableState<PreferredTransport?>,
  private val refreshVersionState: MutableState<Int>,
  private val currentConnectionTextState: MutableState<String>,
  private val mergedParams: Map<String, Any?>,
  private val cachedTsl: State<CachedTsl?>,
  private val localWriteParamsState: MutableState<Map<String, Any?>>,
  private val localWritePendingUntilState: MutableState<Map<String, Long>>,
  private val commandRepo: QuecDeviceCommandRepository,
  private val channelIdHint: String,
  private val isECharger1200Panel: Boolean,
) : Function2<String, Any?, Unit> {

  override fun invoke(identifier: String, value: Any?) {
    // Named arguments tie each field to its handler parameter, so the order here does not matter.
    // Several names change on the way: identifier becomes code, and pendingCodesState becomes
    // pendingCodes. The value is passed through as it is, null included, with no check at this
    // point.
    handleValueSetting(
      context = context,
      isLocalBleOnly = isLocalBleOnly,
      productKey = productKey,
      deviceKey = deviceKey,
      scope = scope,
      activity = activity,
      connectionType = connectionType,
      onDeviceChanged = onDeviceChanged,
      currentDeviceName = currentDeviceNameState,
      pendingCodes = pendingCodesState,
      deviceRepo = deviceRepo,
      onDeviceRenamed = onDeviceRenamed,
      bleAddress = bleAddress,
      detailModelState = detailModelState,
      deviceModelJson = deviceModelJson,
      supportsWifiProvisioning = supportsWifiProvisioning,
      pairDeviceJson = pairDeviceJson,
      wifiProvisionedState = wifiProvisionedState,
      preferredTransportState = preferredTransportState,
      refreshVersion = refreshVersionState,
      currentConnectionText = currentConnectionTextState,
      mergedParams = mergedParams,
      cachedTsl = cachedTsl,
      localWriteParams = localWriteParamsState,
      localWritePendingUntil = localWritePendingUntilState,
      commandRepo = commandRepo,
      channelIdHint = channelIdHint,
      isECharger1200Panel = isECharger1200Panel,
      code = identifier,
      value = value,
    )
  }
}
