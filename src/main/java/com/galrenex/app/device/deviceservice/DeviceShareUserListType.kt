/*
 * Carries the full generic QuecResult<List<QuecShareUserModel>?> type at runtime, so Gson can
 * parse the share-user list response.
 */
package com.galrenex.app.device.deviceservice

import com.google.gson.reflect.TypeToken
import com.galrenex.app.device.bean.QuecShareUserModel
import com.galrenex.basic.common.entity.QuecResult

class DeviceShareUserListType : TypeToken<QuecResult<List<QuecShareUserModel>?>>()
