/*
 * Carries the generic QuecResult<List<QuecSharePermModel>?> type so Gson can parse permission-list
 * responses.
 */
package com.galrenex.app.device.deviceservice

import com.google.gson.reflect.TypeToken
import com.galrenex.app.device.bean.QuecSharePermModel
import com.galrenex.basic.common.entity.QuecResult

class SharePermListType : TypeToken<QuecResult<List<QuecSharePermModel>?>>()
