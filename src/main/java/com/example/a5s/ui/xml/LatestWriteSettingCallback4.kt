/*
 * Turns writeSetting into a function object of type (String, Any?) -> Unit that carries its own
 * context. The keys, context, scope, activity, command repository, channel hint, panel flag and
 * the shared state holders are set once in the constructor, then reused on every call.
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

internal class LatestWriteSettingCallback4(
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

  /**
   * Each call forwards identifier and value, null included, with no checks of its own; the return
   * type is Unit, so invoke itself reports no outcome to the caller.
   */
  override fun invoke(identifier: String, value: Any?) {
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
