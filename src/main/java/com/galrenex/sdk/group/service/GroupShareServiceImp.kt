/*
 * Implements IGroupShareService by forwarding each call, with its arguments and callback
 * unchanged, to a GroupShareRepository that every instance creates for itself. No method
 * transforms data or keeps state, and init is empty, so the calls need no particular order.
 */
package com.galrenex.sdk.group.service

import android.content.Context

import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.sdk.group.api.IGroupShareService
import com.galrenex.sdk.group.bean.QuecGroupBasicInfoBean
import com.galrenex.sdk.group.bean.QuecGroupShareInfoBean
import com.galrenex.sdk.group.callback.ResultCallback
import com.galrenex.sdk.group.repository.GroupShareRepository

@Deprecated(message = "已废弃")
class GroupShareServiceImp : IGroupShareService {
    val repository = GroupShareRepository()
    fun init(context: Context) {
    }

    /**
     * acceptingExpireAt, sharingExpireAt and coverMark are passed through without checks, so their
     * units and allowed values are whatever the repository expects.
     */
    override fun getShareCodeWithGroupId(
        groupId: String,
        acceptingExpireAt: Long,
        sharingExpireAt: Long,
        coverMark: Int,
        resultCallback: ResultCallback<QuecResult<String>>
    ) {
        repository.getShareCodeWithGroupId(
            groupId,
            acceptingExpireAt,
            sharingExpireAt,
            coverMark,
            resultCallback
        )
    }

    override fun getSharedListsWithGroupId(
        groupId: String,
        resultCallback: ResultCallback<QuecResult<List<QuecGroupShareInfoBean>>>
    ) {
        repository.getSharedListsWithGroupId(groupId, resultCallback)
    }

    override fun unSharedWithShareCode(
        shareCode: String,
        resultCallback: ResultCallback<QuecResult<Any>>
    ) {
        repository.unSharedWithShareCode(shareCode, resultCallback)
    }

    override fun acceptShare(
        sharecCode: String, resultCallback: ResultCallback<QuecResult<Any>>
    ) {
        repository.acceptShare(sharecCode, resultCallback)
    }

    /**
     * This goes to a different repository method than unSharedWithShareCode even though both take
     * only a share code, so the two calls are not interchangeable.
     */
    override fun ownerUnShareWithShareCode(
        shareCode: String, resultCallback: ResultCallback<QuecResult<Any>>
    ) {
        repository.ownerUnShareWithShareCode(shareCode, resultCallback)
    }

    override fun getGroupDeviceByShareCode(
        shareCode: String,
        resultCallback: ResultCallback<QuecResult<QuecGroupBasicInfoBean>>
    ) {
        repository.getGroupDeviceByShareCode(shareCode, resultCallback)
    }
}
