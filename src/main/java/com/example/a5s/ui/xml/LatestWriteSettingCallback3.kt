/*
 * Lets writeSetting be passed where a (String, Any?) -> Unit callback is expected. The constructor
 * stores every argument writeSetting needs apart from the identifier and value. Invoke takes those
 * two from each call and forwards the rest unchanged.
 */
package com.example.a5s.ui.xml

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.a5s.quec.CachedTsl
import com.example.a5s.quec.QuecDeviceCommandRepository
import com.example.a5s.ui.base.BaseActivity
import com.galrenex.basic.common.entity.QuecDeviceModel
import kotlinx.coroutines.CoroutineScope

internal class LatestWriteSettingCallback3(
  private val productKey: String,
  private val deviceKey: String,
  private val context: Context,
  private val mergedParams: Map<String, Any?>,
  private val cachedTsl: State<CachedTsl?>,
  private val scope: CoroutineScope,
  private val activity: BaseActivity,
  private val pendingCodesState: MutableState<Set<String>>,
  private val localWriteParamsState: MutableState<Map<String, Any>>,
  private val localWritePendingUntilState: MutableState<Map<String, Long>>,
  private val commandRepo: QuecDeviceCommandRepository,
  private val channelIdHint: String,
  private val detailModelState: State<QuecDeviceModel?>,
  private val isECharger1200Panel: Boolean,
) : Function2<String, Any?, Unit> {

  override fun invoke(identifier: String, value: Any?) {
    // The holders go in as State and MutableState objects, so any updates writeSetting makes to
    // pending codes or local write values land in the same state the caller owns. The strings, the
    // flag and mergedParams stay as they were captured at construction.
    writeSetting(
      productKey = productKey,
      deviceKey = deviceKey,
      context = context,
      mergedParams = mergedParams,
      cachedTsl = cachedTsl,
      scope = scope,
      activity = activity,
      pendingCodesState = pendingCodesState,
      localWriteParamsState = localWriteParamsState,
      localWritePendingUntilState = localWritePendingUntilState,
      commandRepo = commandRepo,
      channelIdHint = channelIdHint,
      detailModelState = detailModelState,
      isECharger1200Panel = isECharger1200Panel,
      identifier = identifier,
      value = value,
    )
  }
}
