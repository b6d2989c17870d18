/*
 * Presents writeSetting as a (String, Any?) -> Unit function object. Construction captures the
 * device keys, context, scope, activity, command repository, merged parameters, the cached TSL
 * holder and the pending and local-write state holders. Invoke hands all of them to writeSetting
 * along with the identifier and value of the call.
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

/**
 * localWriteParamsState holds a map with non-null values, whereas LatestValueSettingCallback's map
 * allows nulls. mergedParams is a plain map captured once, while cachedTsl and detailModelState
 * are read through their holders.
 */
internal class LatestWriteSettingCallback2(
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
