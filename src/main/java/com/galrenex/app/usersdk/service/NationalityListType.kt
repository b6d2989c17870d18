/*
 * Gson type token for a QuecResult wrapping a list of LangBean.
 */
package com.galrenex.app.usersdk.service

import com.google.gson.reflect.TypeToken
import com.galrenex.app.usersdk.bean.LangBean
import com.galrenex.basic.common.entity.QuecResult

class NationalityListType : TypeToken<QuecResult<List<LangBean>>?>()
