/*
 * A deprecated singleton that implements IGroupShareService by forwarding every call, with the
 * same arguments, to one GroupShareServiceImp. It keeps no state apart from that delegate. Expiry
 * values, share codes and callbacks are not checked here.
 */
package com.galrenex.sdk.group

import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.sdk.group.api.IGroupShareService
import com.galrenex.sdk.group.bean.QuecGroupBasicInfoBean
import com.galrenex.sdk.group.bean.QuecGroupShareInfoBean
import com.galrenex.sdk.group.callback.ResultCallback
import com.galrenex.sdk.group.service.GroupShareServiceImp

/**
 * @suppress
 */
@Deprecated("已废弃")
object GroupShareService : IGroupShareService {
    /**
     * The delegate is created once, on first access to the object, and is typed as the interface.
     */
    private val iGroupShareService:IGroupShareService = GroupShareServiceImp()
    override fun getShareCodeWithGroupId(
        groupId: String,
        acceptingExpireAt: Long,
        sharingExpireAt: Long,
        coverMark: Int,
        resultCallback: ResultCallback<QuecResult<String>>
    ) {
        // The two expiry values and coverMark pass through unvalidated. The generated share code
        // comes back as QuecResult<String>.
        iGroupShareService.getShareCodeWithGroupId(groupId,acceptingExpireAt,sharingExpireAt,coverMark,resultCallback)
    }

    override fun getSharedListsWithGroupId(
        groupId: String,
        resultCallback: ResultCallback<QuecResult<List<QuecGroupShareInfoBean>>>
    ) {
        iGroupShareService.getSharedListsWithGroupId(groupId,resultCallback)
    }

    override fun unSharedWithShareCode(
        shareCode: String,
        resultCallback: ResultCallback<QuecResult<Any>>
    ) {
        iGroupShareService.unSharedWithShareCode(shareCode,resultCallback)
    }

    override fun acceptShare(
        sharecCode: String,
        resultCallback: ResultCallback<QuecResult<Any>>
    ) {
        iGroupShareService.acceptShare(sharecCode,resultCallback)
    }

    override fun ownerUnShareWithShareCode(
        shareCode: String,
        resultCallback: ResultCallback<QuecResult<Any>>
    ) {
        // This takes only a share code, like unSharedWithShareCode. Each reaches its own delegate
        // method.
        iGroupShareService.ownerUnShareWithShareCode(shareCode,resultCallback)
    }

    override fun getGroupDeviceByShareCode(
        shareCode: String,
        resultCallback: ResultCallback<QuecResult<QuecGroupBasicInfoBean>>
    ) {
        iGroupShareService.getGroupDeviceByShareCode(shareCode,resultCallback)
    }


}
