/*
 * Wraps writeSetting as a (String, Any?) -> Unit callback. The constructor fixes the product and
 * device keys, context, scope, activity, command repository and state holders, and each invoke
 * forwards them with the identifier and value it receives. The state holders are passed as
 * objects, so writeSetting works on their current contents rather than on copies taken at
 * construction.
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

internal class LatestWriteSettingCallback1(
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
    // Every argument is named and keeps its field's name, so this call carries the captured values
    // across unchanged; value may be null and is not checked here.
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
